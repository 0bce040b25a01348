/*
 * Scales a width to the height that keeps a given aspect ratio.
 */
package com.obmemex.gz.utils;

public class AspectRatioHelper {
    private AspectRatioHelper () {
    }

    public static int getAspectRatioHeight (int ARWidth, int ARHeight, int width) {
        // Multiplies before dividing, so 16:9 at width 320 gives 5760 / 16 = 180, and any
        // remainder is dropped.
        return (width * ARHeight) / ARWidth;
    }
}
