// Stand-in for the content SDK's drama detail configuration: the listeners and options the
// drama widget reads.
package com.bytedance.sdk.dp;

import android.view.View;

public class DPDramaDetailConfig {
    public final String mode;
    public IDPDramaListener mListener;
    public IDPAdListener mAdListener;
    public int mBottomOffset;
    public boolean mInfiniteScrollEnabled;
    public int mScriptTipsTopMargin;
    public boolean mShowCellularToast;
    public boolean mIsHideMore;
    public int freeSet = -1;
    public int lockSet = -1;
    boolean hideLeftTopTips;
    View.OnClickListener leftTopListener;

    private DPDramaDetailConfig(String mode) {
        this.mode = mode;
    }

    public static DPDramaDetailConfig obtain(String mode) {
        return new DPDramaDetailConfig(mode);
    }

    /** Hides the widget's top-left title; the listener takes its back button's taps. */
    public DPDramaDetailConfig hideLeftTopTips(boolean hide, View.OnClickListener listener) {
        hideLeftTopTips = hide;
        leftTopListener = listener;
        return this;
    }
}
