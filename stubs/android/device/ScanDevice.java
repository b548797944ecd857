// Stand-in for the scanner device maker's SDK class android.device.ScanDevice, which no
// package registry serves. The app uses only the type.
package android.device;

public class ScanDevice {
}
