package ru.elnobex.elnobex;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.elnobex.elnobex.fragments.Info;

/** Job 26: each hardware scanner's broadcast delivers the barcode to the screen's action (item info). */
public class ScannerTest extends AppTestBase {

    private static final String CODE = "4600000000101";

    /** The item-info scan screen, opened from the Info screen with this scanner type and action chosen. */
    private CollectData infoScreen(String ustr, String lib) {
        settings(1, ustr);
        app.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("lib", lib).commit();
        MainActivity main = mainScreen();
        screen(main, R.id.info, Info.class).findViewById(R.id.getItId).performClick();
        return opened(main, CollectData.class);
    }

    /** The screen sent the scanned code and shows the server's answer for item 101. */
    private void answered(CollectData screen) {
        waitFor(() -> text(screen, R.id.scanRes).startsWith("ART-101 Болт М8"));
    }

    private void send(Intent broadcast, CollectData screen) {
        app.sendBroadcast(broadcast);
        answered(screen);
    }

    @Test
    public void urovoBarcodeBytes() {
        CollectData screen = infoScreen("urovo", "");
        app.sendBroadcast(new Intent("urovo.rcv.message")); // a broadcast with no barcode is no scan
        urovoScan(CODE);
        answered(screen);
    }

    @Test
    public void m3MobileStringData() {
        CollectData screen = infoScreen("M3Mobile", "");
        send(new Intent("com.android.server.scannerservice.broadcast").putExtra("m3scannerdata", CODE), screen);
    }

    @Test
    public void caribianScanContextWithoutWhitespaceReachesTheServerAsScanned() {
        synchronized (server) {
            server.items.get("101").barcodes().add("46/01+A"); // a code that URL encoding changes
        }
        CollectData screen = infoScreen("caribian", "");
        send(new Intent("com.action.SCAN_RESULT").putExtra("scanContext", "46/01+A\n".getBytes()), screen);
        // A device whose notification sound fails to play still sends the code.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new IllegalStateException("no sound"));
        app.sendBroadcast(new Intent("com.action.SCAN_RESULT").putExtra("scanContext", "4600000000102".getBytes()));
        waitFor(() -> text(screen, R.id.scanRes).startsWith("ART-102"));
    }

    @Test
    public void caribianBarocodeAndLength() {
        CollectData screen = infoScreen("caribian", "");
        send(new Intent("com.action.SCAN_RESULT").putExtra("barocode", (CODE + "XYZ").getBytes())
                .putExtra("length", CODE.length()), screen);
    }

    @Test
    public void caribianDataOnTheActionSetInSettings() {
        CollectData screen = infoScreen("caribian", "scan.lib.RESULT");
        send(new Intent("scan.lib.RESULT").putExtra("DATA", CODE), screen);
    }
}
