/*
 * Reads the display size in pixels once, at construction.
 */
package com.obdeza.driver.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSize {
    private final int width;
    private final int height;

    public ScreenSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Measured only here, so the fields keep the size from construction and don't follow a
        // later rotation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
