package com.bytedance.sdk.dp.proguard.tracker;

import android.content.Context;

import com.bytedance.sdk.dp.utils.LG;

/**
 * Stand-in for the content SDK's page tracker: logs when a page's list starts and stops
 * scrolling.
 */
public final class PageTracker {

    private PageTracker() {
    }

    public static void onScrollIdle(Context context) {
        LG.d("PageTracker", "scroll idle " + context);
    }

    public static void onScrollStart(Context context) {
        LG.d("PageTracker", "scrolling " + context);
    }

    public static void onScrolling(Context context) {
        onScrollStart(context);
    }
}
