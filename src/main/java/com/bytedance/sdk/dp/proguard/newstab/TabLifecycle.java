/*
 * A process-wide singleton that maps int keys to visibility flags. Both accessors synchronize on
 * the instance, so threads see each other's writes.
 */
package com.bytedance.sdk.dp.proguard.newstab;

import android.util.SparseBooleanArray;

/**
 * Whether each news tabs screen is visible, keyed by its params' hashCode (the key its ads are
 * stored under).
 */
public class TabLifecycle {
    private static final TabLifecycle INSTANCE = new TabLifecycle();

    private final SparseBooleanArray visible = new SparseBooleanArray();

    public static TabLifecycle getInstance() {
        return INSTANCE;
    }

    public synchronized void setVisible(int key, boolean isVisible) {
        visible.put(key, isVisible);
    }

    public synchronized boolean isVisible(int key) {
        // A key that was never set reads as false.
        return visible.get(key);
    }
}
