/*
 * Pixel helpers that read the context's resources at every call, so they follow the current
 * display metrics.
 */
package com.jaldanix.sdk.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds only positive values to the nearest pixel: -10 dp at
        // 1.5 gives (int)(-14.5) = -14, not -15.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Height of the status bar in pixels, from the system dimen status_bar_height; 0 without it.
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, and that case falls through to 0.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
