/*
 * Converts dp to pixels and reads the screen width, using the context's display metrics or the
 * system's when the context is null.
 */
package com.nx.kv.commonutils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtil {

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static float dp2px(Context context, float dp) {
        // Rounded before widening to float, e.g. 15 dp at density 2.75 gives 41.25, stored as
        // 41.0.
        return Math.round(dp * metrics(context).density);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
