package ru.elnobex.elnobex.zxing;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a camera scan through the zxing integration library. The result comes back to the
 * activity's onActivityResult under the library's request code.
 */
public class IntentIntegrator {
    private final com.google.zxing.integration.android.IntentIntegrator integrator;

    public IntentIntegrator(Activity activity) {
        integrator = new com.google.zxing.integration.android.IntentIntegrator(activity);
    }

    public void initiateScan() {
        integrator.initiateScan();
    }

    /**
     * Returns null when requestCode is not the library's; contents are null when the scan was
     * cancelled.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        com.google.zxing.integration.android.IntentResult result =
                com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result == null ? null : new IntentResult(result);
    }
}
