// Stand-in for the scanner device maker's SDK class android.device.ScanManager, which no
// package registry serves. It only records the state the app sets; it drives no hardware.
package android.device;

public class ScanManager {
    private boolean open = false;
    private int outputMode = 0;

    public ScanManager() {
    }

    public boolean openScanner() {
        open = true;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public boolean stopDecode() {
        return open;
    }
}
