/*
 * Loads one draw-feed ad, renders it into a container and reports its events as JSON to a host
 * callback, while driving the loading UI of one of two video fragments. loadFeedAd stores the
 * callback and the isCSJSDK flag, and loadDrawAd requests a single ad with freshly built
 * listeners. The load listener chooses template rendering, where render() is followed by
 * onRenderSuccess adding the view, or self-rendering through FeedAdUtils. loadState is 0 after a
 * request, 1 once a template view is rendered and 2 on failure. onError, an empty load and
 * onRenderFail all call showAdError, which cancels the fragment's pending handler work and resumes
 * playback. All state is static, so one ad is tracked at a time; showFeedAd re-attaches it and
 * destroyAd releases it.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.utils.FeedAdUtils;
import com.mitario.duanjumodule.utils.UIUtils;
import com.mitario.duanjumodule.video.MYMediaFragment;

import java.util.List;

public class SJFeedAd {

    /**
     * Polled by other code; stays 0 on the self-render path and when the ad has no mediation
     * manager.
     */
    public static int loadState = 0;

    /**
     * Chooses whether MYMediaFragment (false) or CSJAdMediaFragment (true) gets the handler,
     * progress and playback calls.
     */
    private static boolean isCSJSDK = false;

    public static int mIndex = 0;

    /**
     * The ad from the latest load; an empty load sets it to null without destroying the previous
     * ad.
     */
    private static TTFeedAd mTTFeedAd;

    /**
     * Target for the self-rendered view and the rendered template view; must be set before those
     * callbacks run.
     */
    private static FrameLayout mFeedContainer;

    private static String callbackString;

    /**
     * The request is sent before the container is stored and before loadState is reset to 0.
     */
    public static void loadFeedAd(Context context, JSONObject userData, String callbackStr, FrameLayout feedContainer, boolean isCSJSDK) {
        SJFeedAd.isCSJSDK = isCSJSDK;
        callbackString = callbackStr;
        loadDrawAd(context, userData);
        mFeedContainer = feedContainer;
        loadState = 0;
    }

    /**
     * Returns false when no ad is held. The ad view is detached from any earlier parent, such as
     * the container onRenderSuccess attached it to, before it is added.
     */
    public static boolean showFeedAd(FrameLayout feedContainer) {

        if (mTTFeedAd == null)
            return false;

        UIUtils.removeFromParent(mTTFeedAd.getAdView());
        // feedContainer is not emptied first, so earlier children stay beneath the ad view.
        feedContainer.addView(mTTFeedAd.getAdView());

        return true;
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every pending message and runnable on that
     * handler. Playback resumes even when the handler is null.
     */
    private static void showAdError() {
        if (!isCSJSDK) {
            if (MYMediaFragment.feedAdHandler != null) {
                MYMediaFragment.feedAdHandler.removeCallbacksAndMessages(null);
            }
            MYMediaFragment.drawAdResumePlay();
        } else {
            if (CSJAdMediaFragment.feedAdHandler != null) {
                CSJAdMediaFragment.feedAdHandler.removeCallbacksAndMessages(null);
            }
            CSJAdMediaFragment.drawAdResumePlay();
        }

    }

    /**
     * Does not touch the container or loadState, so a view already added stays in place.
     */
    public static void destroyAd() {
        if (mTTFeedAd != null) {
            mTTFeedAd.destroy();
            mTTFeedAd = null;
        }
    }

    private static void loadDrawAd(Context context, JSONObject userData) {

        // String.valueOf lets codeId arrive as a number or a string, as in the banner class.
        String codeId = String.valueOf(userData.getOrDefault("codeId", "102582730"));
        // The accepted image size is the full screen in pixels, for example 1080 by 2340 on such a
        // display.
        AdSlot adSlot = new AdSlot.Builder()
                //必传：广告位id
                .setCodeId(codeId)
                .setImageAcceptedSize(getScreenWidthInPx(context), getScreenHeightInPx(context))
                //需要的数量
                .setAdCount(1)
                .build();

        // Unlike the banner class, the loader is created from the given context.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

        // All three listeners are replaced on each request, and they read the static fields when
        // they fire.
        initListeners();
        mTTAdNative.loadDrawFeedAd(adSlot, mDrawFeedAdListener);

    }

    public static int getScreenWidthInPx(Context mContext) {
        return mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context mContext) {
        return mContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    private static TTAdNative.DrawFeedAdListener mDrawFeedAdListener;

    private static MediationExpressRenderListener mExpressAdInteractionListener;

    private static TTNativeAd.AdInteractionListener mAdInteractionListener;

    private static void initListeners() {
        mDrawFeedAdListener = new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                JSONObject data=new JSONObject();
                data.put("code",code);
                data.put("msg",message);
                callback(-1, "feedAd", "onError", data);
                loadState = 2;
                showAdError();
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {

                // Sent before the list is checked. An empty list drops the previous ad and fails
                // the load as onError does.
                callback(0, "feedAd", "onDrawFeedAdLoad", null);

                if (ads != null && ads.size() > 0) {
                    mTTFeedAd = ads.get(0);
                } else {
                    mTTFeedAd = null;
                    loadState = 2;
                    showAdError();
                    return;
                }

                // With no mediation manager nothing is rendered and loadState stays 0.
                MediationNativeManager mediationManager = mTTFeedAd.getMediationManager();
                if (mediationManager != null) {
                    // In template mode the result arrives later through
                    // mExpressAdInteractionListener's render callbacks.
                    if (mediationManager.isExpress()) {
                        mTTFeedAd.setExpressRenderListener(mExpressAdInteractionListener);
                        mTTFeedAd.render();
                        System.out.println("sjCallBackfeedAd 模板feed流广告");
                    } else {
                        System.out.println("sjCallBackfeedAd 自渲染feed流广告");
                        // FeedAdUtils builds the view against SJActivity's current activity and
                        // wires mAdInteractionListener. A null view leaves the container as it was
                        // and loadState at 0.
                        View feedAd = FeedAdUtils.getFeedAdFromFeedInfo(mTTFeedAd, (Activity) SJActivity.getCurrentContext(), mAdInteractionListener);
                        if (feedAd != null) {
                            // The view is detached from any earlier parent before the container is
                            // cleared, since a View can have only one parent.
                            UIUtils.removeFromParent(feedAd);
                            mFeedContainer.removeAllViews();
                            mFeedContainer.addView(feedAd);
                        }
                    }
                }

            }
        };

        mExpressAdInteractionListener = new MediationExpressRenderListener() {
            @Override
            public void onRenderFail(View view, String message, int code) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("msg", message);
                // Besides reporting the failure, marks it in loadState and lets the video fragment
                // resume.
                callback(0, "feedAd", "onRenderFail", data);
                loadState = 2;
                showAdError();
            }

            @Override
            public void onAdClick() {
                callback(0, "feedAd", "onAdClick", null);
            }

            @Override
            public void onAdShow() {
                // Unlike the banner class, the gathered eCPM fields are sent with the event;
                // without eCPM info an empty object is sent.
                MediationBaseManager mediationManager = mTTFeedAd.getMediationManager();
                JSONObject data = new JSONObject();
                if (mediationManager != null) {
                    MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                    if (showEcpm != null) {
                        data.put("SdkName", showEcpm.getSdkName());
                        data.put("CustomSdkName", showEcpm.getCustomSdkName());
                        data.put("SlotId", showEcpm.getSlotId());
                        data.put("Ecpm", showEcpm.getEcpm());
                        data.put("ReqBiddingType", showEcpm.getReqBiddingType());
                        data.put("ErrorMsg", showEcpm.getErrorMsg());
                        data.put("RequestId", showEcpm.getRequestId());
                        data.put("RitType", showEcpm.getRitType());
                        data.put("AbTestId", showEcpm.getAbTestId());
                        data.put("ScenarioId", showEcpm.getScenarioId());
                        data.put("SegmentId", showEcpm.getSegmentId());
                        data.put("Channel", showEcpm.getChannel());
                        data.put("SubChannel", showEcpm.getSubChannel());
                        data.put("CustomData", showEcpm.getCustomData());
                        System.out.println("feedAd sjCallBackdraw 返回的 cpm价格：" + showEcpm.getEcpm());
                    }
                }
                callback(0, "feedAd", "onAdShow", data);
                // For MYMediaFragment the suspend image hides at once and the progress view 1000
                // ms later, on a Handler bound to the calling thread's looper. For
                // CSJAdMediaFragment the progress view becomes INVISIBLE at once, keeping its
                // layout space.
                if (!isCSJSDK) {
                    if (MYMediaFragment.feedAdHandler != null) {
                        MYMediaFragment.feedAdHandler.removeCallbacksAndMessages(null);
                    }
                    MYMediaFragment.suspendImgView.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MYMediaFragment.progress_hub.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    if (CSJAdMediaFragment.feedAdHandler != null) {
                        CSJAdMediaFragment.feedAdHandler.removeCallbacksAndMessages(null);
                    }
                    CSJAdMediaFragment.progress_hub.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isVideo) {

                callback(0, "feedAd", "onRenderSuccess", null);
                // The rendered view is appended without clearing the container; loadState 1 marks
                // success.
                if (mTTFeedAd != null) {
                    loadState = 1;
                    View adRenderView = mTTFeedAd.getAdView();
                    mFeedContainer.addView(adRenderView);
                } else {
                    // A render without a held ad counts as failed, but showAdError is not called
                    // here.
                    loadState = 2;
                }
            }
        };

        // Used only on the self-render path. Clicks are reported under the same "onAdClick" name
        // as template clicks, so the host cannot tell the two apart.
        mAdInteractionListener = new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                callback(0, "feedAd", "onAdClick", null);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                callback(0, "feedAd", "onAdCreativeClick", null);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // Same eCPM report and fragment UI handling as the template onAdShow, so both
                // paths look alike to the host.
                MediationBaseManager mediationManager = mTTFeedAd.getMediationManager();
                JSONObject data = new JSONObject();
                if (mediationManager != null) {
                    MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                    if (showEcpm != null) {
                        data.put("SdkName", showEcpm.getSdkName());
                        data.put("CustomSdkName", showEcpm.getCustomSdkName());
                        data.put("SlotId", showEcpm.getSlotId());
                        data.put("Ecpm", showEcpm.getEcpm());
                        data.put("ReqBiddingType", showEcpm.getReqBiddingType());
                        data.put("ErrorMsg", showEcpm.getErrorMsg());
                        data.put("RequestId", showEcpm.getRequestId());
                        data.put("RitType", showEcpm.getRitType());
                        data.put("AbTestId", showEcpm.getAbTestId());
                        data.put("ScenarioId", showEcpm.getScenarioId());
                        data.put("SegmentId", showEcpm.getSegmentId());
                        data.put("Channel", showEcpm.getChannel());
                        data.put("SubChannel", showEcpm.getSubChannel());
                        data.put("CustomData", showEcpm.getCustomData());
                        System.out.println("feedAd sjCallBack draw 返回的 cpm价格：" + showEcpm.getEcpm());
                    }
                }
                callback(0, "feedAd", "onAdShow", data);
                if (!isCSJSDK) {
                    if (MYMediaFragment.feedAdHandler != null) {
                        MYMediaFragment.feedAdHandler.removeCallbacksAndMessages(null);
                    }
                    MYMediaFragment.suspendImgView.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MYMediaFragment.progress_hub.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    if (CSJAdMediaFragment.feedAdHandler != null) {
                        CSJAdMediaFragment.feedAdHandler.removeCallbacksAndMessages(null);
                    }
                    CSJAdMediaFragment.progress_hub.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * Same envelope as the banner callback, with type "feedAd". The event is dropped while
     * callbackString is null.
     */
    private static void callback(int code, String type, String func, JSONObject data) {
        if(callbackString!=null){
            JSONObject json=new JSONObject();
            json.put("code",code);
            json.put("type",type);
            json.put("func",func);
            json.put("data", data);
            SJActivity.callBack(callbackString, json);
        }
    }

}
