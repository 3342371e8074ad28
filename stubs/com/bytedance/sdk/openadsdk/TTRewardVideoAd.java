/*
 * Stand-in for the ad SDK's reward video: showRewardVideoAd covers the activity with an "AD"
 * placeholder and a close button, reports the show, a tap as a bar click, and after the video time
 * the completion and the reward; closing reports a skip first when the video had not ended.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTRewardVideoAd {
    static final long VIDEO_MS = 10000;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private final AdSlot mSlot;
    private final MediationBaseManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener mListener;
    private boolean mShown;
    private boolean mComplete;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
        mManager = new MediationBaseManager(slot.mCodeId, "reward_video");
    }

    public MediationBaseManager getMediationManager() {
        return mManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Lays the ad as a view over the given activity's content, where the SDK opens its own
     * full-screen player activity.
     */
    public void showRewardVideoAd(Activity activity) {
        if (mShown) return;
        mShown = true;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout cover = new FrameLayout(activity);
        TextView creative = TTAdManager.placeholder(activity, "AD", Color.rgb(21, 101, 192));
        creative.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdVideoBarClick();
        });
        cover.addView(creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView close = TTAdManager.placeholder(activity, "关闭", Color.argb(160, 0, 0, 0));
        close.setOnClickListener(v -> {
            mHandler.removeCallbacksAndMessages(null);
            content.removeView(cover);
            if (mListener == null) return;
            if (!mComplete) mListener.onSkippedVideo();
            mListener.onAdClose();
        });
        cover.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(() -> {
            if (mListener != null) mListener.onAdShow();
        });
        mHandler.postDelayed(() -> {
            mComplete = true;
            if (mListener == null) return;
            mListener.onVideoComplete();
            // The reward is always granted after VIDEO_MS with a fixed amount of 1 and name
            // reward, and onVideoError is never called; the SDK passes the amount and name set for
            // the unit and reports video errors.
            mListener.onRewardVerify(true, 1, "reward", 0, "");
            Bundle extra = new Bundle();
            extra.putString("codeId", mSlot.mCodeId);
            mListener.onRewardArrived(true, 0, extra);
        }, VIDEO_MS);
    }
}
