package com.valnono.health.utils;

import android.content.Context;

/**
 * dp to pixel conversion. dip2px and dpToPx are other names for dp2px.
 */
public class DensityUtils {

    /**
     * dp value in pixels, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
