/*
 * Lazily created single instance that converts density-independent pixels to physical pixels using
 * the display density.
 */
package com.elvirel.Services.network;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private static DisplayUtils instance;

    public static int screenWidth;
    public static int screenHeight;

    public static DisplayUtils getInstance() {
        if (instance == null) {
            instance = new DisplayUtils();
        }
        return instance;
    }

    //method for converting DP (base) to pixels.
    public float dpToPx(float valueInDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The scale is densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp gives 10 × 3 = 30
        // px.
        return valueInDp * (metrics.densityDpi / 160f);
    }

}
