package com.bytedance.sdk.dp.utils;

import android.content.Context;

/**
 * Stand-in for the content SDK's inner manager: holds the application context, taken from the
 * first page or call that has one.
 */
public final class InnerManager {

    private static Context sContext;

    private InnerManager() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
