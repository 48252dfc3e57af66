/*
 * Converts dp to pixels with TypedValue, using the stored Resources or, when init has not run, the
 * system display metrics. DanmuView calls init in its constructor.
 */
package com.alronor.android.danmu;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp to pixel conversion for the danmaku views. init(Resources) fixes the metrics to use; before
 * it runs, the system metrics are used.
 */
public class DisplayUtil {
    private static Resources resources;

    public static void init(Resources res) {
        resources = res;
    }

    public static float dpToPx(float dp) {
        Resources res = resources != null ? resources : Resources.getSystem();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
