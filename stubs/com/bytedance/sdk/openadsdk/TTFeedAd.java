/*
 * Stand-in for the ad SDK's feed ad: an "AD" placeholder of the requested size. A template unit
 * reports render success after render() and the show once its view is on screen; a self-rendered
 * unit hands title and description to the app's own layout and reports show and clicks through
 * registerViewForInteraction.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.List;

public class TTFeedAd implements TTNativeAd {
    private final Context mContext;
    private final AdSlot mSlot;
    private final MediationNativeManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediationExpressRenderListener mRenderListener;
    private View mAdView;
    private boolean mDestroyed;

    TTFeedAd(Context context, AdSlot slot, boolean express) {
        mContext = context;
        mSlot = slot;
        mManager = new MediationNativeManager(slot.mCodeId, "draw_feed", express);
    }

    public MediationNativeManager getMediationManager() {
        return mManager;
    }

    /**
     * Gives a title built from the code id, where the SDK returns the loaded ad's own title;
     * getDescription is likewise fixed text in this stub.
     */
    public String getTitle() {
        return "AD " + mSlot.mCodeId;
    }

    public String getDescription() {
        return "stand-in ad for code id " + mSlot.mCodeId;
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = TTAdManager.placeholder(mContext, "AD", Color.rgb(106, 27, 154));
            mAdView.setLayoutParams(new ViewGroup.LayoutParams(
                    mSlot.mImageWidth > 0 ? mSlot.mImageWidth : -1, mSlot.mImageHeight > 0 ? mSlot.mImageHeight : -1));
            if (mManager.isExpress()) {
                mAdView.setOnClickListener(v -> {
                    if (!mDestroyed && mRenderListener != null) mRenderListener.onAdClick();
                });
                TTAdManager.whenOnScreen(mAdView, mHandler, () -> {
                    if (!mDestroyed && mRenderListener != null) mRenderListener.onAdShow();
                }, 0);
            }
        }
        return mAdView;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        mRenderListener = listener;
    }

    public void render() {
        final View view = getAdView();
        mHandler.postDelayed(() -> {
            // Only a template unit gets a callback, and it always succeeds after RENDER_MS; this
            // stub never calls onRenderFail, which the SDK calls when a template fails to render.
            if (mDestroyed || mRenderListener == null || !mManager.isExpress()) return;
            mRenderListener.onRenderSuccess(view, mSlot.mImageWidth, mSlot.mImageHeight, true);
        }, TTAdManager.RENDER_MS);
    }

    /** Self-rendered: the app's container reports the show, its views the clicks. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        TTAdManager.whenOnScreen(container, mHandler, () -> {
            if (!mDestroyed) listener.onAdShow(this);
        }, 0);
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (!mDestroyed) listener.onAdClicked(v, this);
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> {
                if (!mDestroyed) listener.onAdCreativeClick(v, this);
            });
        }
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
