package ru.elnobex.elnobex.res;

import android.graphics.Color;

/**
 * Success message screen: the error screen's view, with the "mes" extra in green.
 */
public class SucActivity extends ErrActivity {

    @Override
    int color() {
        return Color.rgb(0, 128, 0);
    }
}
