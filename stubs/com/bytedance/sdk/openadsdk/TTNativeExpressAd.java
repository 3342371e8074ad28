/*
 * Stand-in for the ad SDK's template (express) banner: an "AD" placeholder of the requested size
 * with a close mark. Once its view is on screen it reports render and show; a tap is a click; the
 * close mark opens the dislike reasons and hands the choice to the dislike callback.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTNativeExpressAd {
    public static final String[] DISLIKE_REASONS = {"不感兴趣", "重复出现", "内容质量差"};

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context mContext;
    private final AdSlot mSlot;
    private final MediationBaseManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener mListener;
    private Activity mDislikeActivity;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    private FrameLayout mView;
    private boolean mDestroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        mContext = context;
        mSlot = slot;
        mManager = new MediationBaseManager(slot.mCodeId, "banner");
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeActivity = activity;
        mDislikeCallback = callback;
    }

    public MediationBaseManager getMediationManager() {
        return mManager;
    }

    public View getExpressAdView() {
        if (mView != null) return mView;
        final int width = (int) (mSlot.mExpressWidth > 0 ? mSlot.mExpressWidth : mSlot.mImageWidth);
        final int height = (int) (mSlot.mExpressHeight > 0 ? mSlot.mExpressHeight : mSlot.mImageHeight);
        mView = new FrameLayout(mContext);
        mView.setLayoutParams(new FrameLayout.LayoutParams(width > 0 ? width : -1, height > 0 ? height : -2));
        TextView creative = TTAdManager.placeholder(mContext, "AD", Color.rgb(230, 81, 0));
        creative.setOnClickListener(v -> {
            if (!mDestroyed && mListener != null) mListener.onAdClicked(mView, 1);
        });
        mView.addView(creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView closeMark = TTAdManager.placeholder(mContext, "×", Color.argb(160, 0, 0, 0));
        closeMark.setOnClickListener(v -> showDislike());
        mView.addView(closeMark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Render and show are reported together once the view is on screen, with no render() call
        // and never as onRenderFail; the SDK renders only when render() is called and can report a
        // failed render.
        TTAdManager.whenOnScreen(mView, mHandler, () -> {
            if (mDestroyed || mListener == null) return;
            mListener.onRenderSuccess(mView, width, height);
            mListener.onAdShow(mView, 1);
        }, TTAdManager.RENDER_MS);
        return mView;
    }

    private void showDislike() {
        if (mDestroyed || mDislikeCallback == null || mDislikeActivity == null) return;
        final TTAdDislike.DislikeInteractionCallback callback = mDislikeCallback;
        new AlertDialog.Builder(mDislikeActivity)
                .setItems(DISLIKE_REASONS, (dialog, which) -> callback.onSelected(which, DISLIKE_REASONS[which], false))
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
        callback.onShow();
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
