/*
 * Stand-in for the ad SDK's ad service: each load answers through the listener it is given, on the
 * main looper after a short delay, with stand-in ads built from the request. An empty code id is
 * answered with an error. Which draw-feed units render themselves (self-rendered) rather than as a
 * template stands for the ad platform's unit settings: setSelfRendered.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TTAdManager {
    public static final int ERROR_NO_CODE_ID = 40001;
    static final String MSG_NO_CODE_ID = "empty code id";
    static final long LOAD_MS = 200;
    static final long RENDER_MS = 100;

    private static final Set<String> sSelfRendered = new HashSet<>();

    public static void setSelfRendered(String codeId, boolean selfRendered) {
        if (selfRendered) {
            sSelfRendered.add(codeId);
        } else {
            sSelfRendered.remove(codeId);
        }
    }

    public TTAdNative createAdNative(Context context) {
        return new AdService(context);
    }

    /** The creative: a coloured label saying "AD" (white text stays readable on each colour). */
    static TextView placeholder(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    /** Runs the step once the view is on screen (attached to a window), after the delay. */
    static void whenOnScreen(final View view, final Handler handler, final Runnable step, final long delayMs) {
        if (view.isAttachedToWindow()) {
            handler.postDelayed(step, delayMs);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                handler.postDelayed(step, delayMs);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static class AdService implements TTAdNative {
        private final Context mContext;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        AdService(Context context) {
            mContext = context;
        }

        /**
         * The timeout argument is ignored here; in the ad SDK it limits how long the splash load
         * may take.
         */
        @Override
        public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeout) {
            if (TextUtils.isEmpty(slot.mCodeId)) {
                mHandler.post(() -> listener.onSplashLoadFail(new CSJAdError(ERROR_NO_CODE_ID, MSG_NO_CODE_ID)));
                return;
            }
            // The ad is built locally and answered after fixed delays, whereas the ad SDK requests
            // its ads from its server.
            final CSJSplashAd ad = new CSJSplashAd(slot);
            mHandler.postDelayed(() -> listener.onSplashLoadSuccess(ad), LOAD_MS);
            mHandler.postDelayed(() -> listener.onSplashRenderSuccess(ad), LOAD_MS + RENDER_MS);
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
            if (TextUtils.isEmpty(slot.mCodeId)) {
                mHandler.post(() -> listener.onError(ERROR_NO_CODE_ID, MSG_NO_CODE_ID));
                return;
            }
            final List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.mAdCount; i++) {
                ads.add(new TTNativeExpressAd(mContext, slot));
            }
            mHandler.postDelayed(() -> listener.onNativeExpressAdLoad(ads), LOAD_MS);
        }

        @Override
        public void loadDrawFeedAd(AdSlot slot, final DrawFeedAdListener listener) {
            if (TextUtils.isEmpty(slot.mCodeId)) {
                mHandler.post(() -> listener.onError(ERROR_NO_CODE_ID, MSG_NO_CODE_ID));
                return;
            }
            final List<TTDrawFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.mAdCount; i++) {
                ads.add(new TTDrawFeedAd(mContext, slot, !sSelfRendered.contains(slot.mCodeId)));
            }
            mHandler.postDelayed(() -> listener.onDrawFeedAdLoad(ads), LOAD_MS);
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
            if (TextUtils.isEmpty(slot.mCodeId)) {
                mHandler.post(() -> listener.onError(ERROR_NO_CODE_ID, MSG_NO_CODE_ID));
                return;
            }
            final TTRewardVideoAd ad = new TTRewardVideoAd(slot);
            mHandler.postDelayed(() -> listener.onRewardVideoAdLoad(ad), LOAD_MS);
            mHandler.postDelayed(() -> {
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }, LOAD_MS + RENDER_MS);
        }
    }
}
