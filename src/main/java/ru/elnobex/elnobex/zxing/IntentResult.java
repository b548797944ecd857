package ru.elnobex.elnobex.zxing;

/**
 * Scan result of the zxing integration library (whose class is final).
 */
public class IntentResult {
    private final com.google.zxing.integration.android.IntentResult result;

    IntentResult(com.google.zxing.integration.android.IntentResult result) {
        this.result = result;
    }

    public String getContents() {
        return result.getContents();
    }
}
