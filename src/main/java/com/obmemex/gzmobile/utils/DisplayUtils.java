package com.obmemex.gzmobile.utils;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Converts density-independent pixels to pixels for the screen's density, rounded.
     */
    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
