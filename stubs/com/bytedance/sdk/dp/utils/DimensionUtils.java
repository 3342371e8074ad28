package com.bytedance.sdk.dp.utils;

import android.content.res.Resources;

/**
 * Stand-in for the content SDK's dimension helper.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
