/*
 * Stand-in for the ad SDK's splash ad: showSplashView puts an "AD" placeholder of the requested
 * size and a skip button in the container, reports the show, a tap on the creative as a click, and
 * closes on skip or when its countdown ends.
 */
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    public static final int CLOSE_SKIP = 1;
    public static final int CLOSE_COUNTDOWN = 2;
    static final long SHOW_MS = 5000;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final AdSlot mSlot;
    private final MediationBaseManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SplashAdListener mListener;
    private boolean mShown;
    private boolean mClosed;

    CSJSplashAd(AdSlot slot) {
        mSlot = slot;
        mManager = new MediationBaseManager(slot.mCodeId, "splash");
    }

    public void setSplashAdListener(SplashAdListener listener) {
        mListener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return mManager;
    }

    public void showSplashView(ViewGroup container) {
        if (mShown) return;
        mShown = true;
        FrameLayout view = new FrameLayout(container.getContext());
        // This stub fills the view with a coloured placeholder labelled AD, while the ad SDK's
        // showSplashView shows the creative it loaded.
        TextView creative = TTAdManager.placeholder(container.getContext(), "AD", Color.rgb(0, 121, 107));
        creative.setOnClickListener(v -> {
            if (!mClosed && mListener != null) mListener.onSplashAdClick(this);
        });
        view.addView(creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView skip = TTAdManager.placeholder(container.getContext(), "跳过", Color.argb(160, 0, 0, 0));
        skip.setOnClickListener(v -> close(CLOSE_SKIP));
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(view, new ViewGroup.LayoutParams(
                mSlot.mImageWidth > 0 ? mSlot.mImageWidth : -1, mSlot.mImageHeight > 0 ? mSlot.mImageHeight : -1));
        mHandler.post(() -> {
            if (!mClosed && mListener != null) mListener.onSplashAdShow(this);
        });
        mHandler.postDelayed(() -> close(CLOSE_COUNTDOWN), SHOW_MS);
    }

    private void close(int closeType) {
        if (mClosed) return;
        mClosed = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mListener != null) mListener.onSplashAdClose(this, closeType);
    }
}
