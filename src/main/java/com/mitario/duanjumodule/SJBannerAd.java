/*
 * Loads one express banner ad through the ad SDK, can put it in a container, and reports each
 * lifecycle event to a host callback as JSON. loadBannerAd and showBannerAd store the container,
 * callback string and options in static fields, then call loadAd, which builds the slot, recreates
 * the listeners and sends the request. The load listener keeps the first ad and, when isShowAd was
 * set by showBannerAd, attaches the interaction and dislike listeners and adds the ad view to the
 * container. All state is static, so only one banner is tracked; a successful new load destroys
 * the ad held before it. destroy releases the ad and empties the container, and callback sends
 * nothing until a callback string has been stored.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.duanjup.cmwhtaqi.SJActivity;

import java.util.List;

public class SJBannerAd {

    /**
     * isShowAd tells the load listener whether to display the ad at once; hasLoadedBannerAd is set
     * only when a load finishes without displaying.
     */
    private static boolean hasLoadedBannerAd, isShowAd;

    /**
     * Read from "can_close"; when true, choosing a dislike option removes and destroys the banner.
     */
    private static boolean canClose;

    /**
     * True only after the ad view is added to the container; cleared by close, load error, render
     * failure and a closing dislike choice.
     */
    public static boolean isHasBannerAd = false;

    private static FrameLayout mBannerContainer;

    /**
     * The ad currently held; the next non-empty load destroys it first, and destroy() nulls it.
     */
    private static TTNativeExpressAd mBannerAd;

    /**
     * callbackString routes every event through callback(); codeIdString records the slot id of
     * the latest request.
     */
    private static String callbackString, codeIdString;

    private static boolean isRunningAd = false;

    /**
     * Both branches report onClose. When a container is given, its views are removed first and
     * isHasBannerAd is cleared. The loaded ad is not released here; destroy() does that.
     */
    public static void closeBannerAd(Context mContext, JSONObject userData, String callbackStr, FrameLayout container) {
        if (null != container) {
            container.removeAllViews();
            isHasBannerAd = false;
            callback(0,"bannerAd","onClose",null);
        } else {
            SJBannerAd.callback(0,"bannerAd","onClose",null);
        }
    }

    /**
     *
     * @param context
     * @param userData codeId 代码id width 宽度 height 高度 can_close 选择不感兴趣后是否关闭
     * @param callbackStr
     * @param container
     */
    public static void loadBannerAd(Context context, JSONObject userData, String callbackStr,FrameLayout container) {
        // The listener reads these static fields when its callbacks run, so a later call redirects
        // events for an ad that is still loading.
        mBannerContainer = container;
        callbackString = callbackStr;
        isShowAd=false;
        // String.valueOf accepts codeId as a number or a string; the default is used only when the
        // key is absent.
        String codeId = String.valueOf(userData.getOrDefault("codeId", "102573276"));
        codeIdString=codeId;
        // can_close must be a Boolean when present; any other type fails this cast with
        // ClassCastException.
        canClose=(boolean) userData.getOrDefault("can_close", false);
        // context must be an Activity, because the default width comes from its window's display.
        Activity activity = (Activity) context;
        WindowManager wm = activity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // width and height must be Integer when given. Without them the width is the display width
        // in pixels and the height is 200, so a 1080-pixel display requests 1080 by 200.
        int width = (Integer) userData.getOrDefault("width", size.x);
        int height = (Integer) userData.getOrDefault("height", 200);
        loadAd(context, codeId,width,height);
    }


    /**
     * 显示banner广告
     * @param context
     * @param userData codeId 代码id width 宽度 height 高度 can_close 选择不感兴趣后是否关闭
     * @param callbackStr
     * @param container
     */
    public static void showBannerAd(Context context, JSONObject userData, String callbackStr,FrameLayout container) {
        mBannerContainer = container;
        callbackString = callbackStr;
        // Makes the load listener put the ad view into the container as soon as it arrives.
        isShowAd=true;
        String codeId = String.valueOf(userData.getOrDefault("codeId", "102573276"));
        codeIdString=codeId;
        canClose=(boolean) userData.getOrDefault("can_close", false);
        // Unlike loadBannerAd, the default width comes from application display metrics and the
        // default height is 185, so no Activity cast is needed.
        int width = (Integer) userData.getOrDefault("width", getScreenWidthInPx(context));
        int height = (Integer) userData.getOrDefault("height", 185);
        loadAd(context, codeId,width,height);
    }

    public static int getScreenWidthInPx(Context mContext) {
        return mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context mContext) {
        return mContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @param codeId 广告位id
     * @param width 广告宽度
     * @param height 广告高度
     */
    public static void loadAd(Context context, String codeId, int width,int height) {

        // The native loader is created from SJActivity's current context, not from the context
        // argument.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(SJActivity.getCurrentContext());

        // The same width and height serve as both the accepted image size and the express view
        // size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(width, height)
                .build();

        // The listeners are rebuilt before every request, so each loaded ad gets fresh instances.
        initListeners();
        mTTAdNative.loadBannerExpressAd(adSlot, mBannerListener);

    }

    private static TTAdNative.NativeExpressAdListener mBannerListener;

    private static TTNativeExpressAd.ExpressAdInteractionListener mBannerInteractionListener;

    private static TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    private static void initListeners()
    {
        mBannerListener = new TTAdNative.NativeExpressAdListener() {
            // Reports the SDK error code and message, then marks that no banner is showing.
            @Override
            public void onError(int code, String message) {
                JSONObject data = new JSONObject();
                data.put("code",code);
                data.put("msg",message);
                callback(0,"bannerAd","onError",data);
                isHasBannerAd=false;
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is reported as onError with null data. mBannerAd keeps whatever
                // ad it held before; a new ad releases it.
                if (ads == null || ads.size() == 0) {
                    callback(0,"bannerAd","onError",null);
                    return;
                }
                if (mBannerAd != null) {
                    mBannerAd.destroy();
                }
                mBannerAd = ads.get(0);
                callback(0,"bannerAd","onNativeExpressAdLoad",null);

                if (isShowAd) {//通过showBannerAd调用时加载后直接展示
                    // Cleared once used, so a later load that reaches here does not display unless
                    // showBannerAd sets it again.
                    isShowAd = false;
                    mBannerAd.setExpressInteractionListener(mBannerInteractionListener);
                    // The dislike dialog is bound to SJActivity's current activity, which must be
                    // an Activity.
                    mBannerAd.setDislikeCallback((Activity) SJActivity.getCurrentContext(), mDislikeCallback);
                    View bannerView = mBannerAd.getExpressAdView();
                    // With no view or no container the ad stays loaded but undisplayed, and
                    // isHasBannerAd keeps its old value.
                    if (null == bannerView || null == mBannerContainer) return;
                    mBannerContainer.removeAllViews();
                    mBannerContainer.addView(bannerView);
                    isHasBannerAd=true;
                } else {
                    hasLoadedBannerAd = true;
                }
            }
        };

        mBannerInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                callback(0,"bannerAd","onAdClicked",null);
            }

            @Override
            public void onAdShow(View view, int type) {
                // The eCPM fields are only printed; the onAdShow event itself is sent with null
                // data.
                MediationBaseManager mediationManager=mBannerAd.getMediationManager();
                JSONObject data=new JSONObject();
                if (mediationManager != null) {
                    MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                    if (showEcpm != null) {
                        data.put("SdkName",showEcpm.getSdkName());
                        data.put("CustomSdkName",showEcpm.getCustomSdkName());
                        data.put("SlotId",showEcpm.getSlotId());
                        data.put("Ecpm",showEcpm.getEcpm());
                        data.put("ReqBiddingType",showEcpm.getReqBiddingType());
                        data.put("ErrorMsg",showEcpm.getErrorMsg());
                        data.put("RequestId",showEcpm.getRequestId());
                        data.put("RitType",showEcpm.getRitType());
                        data.put("AbTestId",showEcpm.getAbTestId());
                        data.put("ScenarioId",showEcpm.getScenarioId());
                        data.put("SegmentId",showEcpm.getSegmentId());
                        data.put("Channel",showEcpm.getChannel());
                        data.put("SubChannel",showEcpm.getSubChannel());
                        data.put("CustomData",showEcpm.getCustomData());
                        System.out.println("mBannerAd sjCallBack 返回的 ecpm: " + showEcpm.getEcpm() + "  "+data.toString());
                    }
                }
                callback(0, "bannerAd", "onAdShow", null);
                // The first child of the container is the banner view added on load; it gets a
                // white background once shown.
                if (mBannerContainer.getChildAt(0) != null) {
                    mBannerContainer.getChildAt(0).setBackgroundColor(Color.WHITE);
                }

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                JSONObject data = new JSONObject();
                data.put("code",code);
                data.put("msg",msg);
                callback(0,"bannerAd","onRenderFail",data);
                isHasBannerAd=false;

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                callback(0,"bannerAd","onRenderSuccess",null);
            }
        };

        mDislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                callback(0,"bannerAd","onShow",null);
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                JSONObject data = new JSONObject();
                data.put("code",position);
                data.put("msg",value);
                SJBannerAd.callback(0,"bannerAd","onSelected",data);
                if (canClose) {
                    isHasBannerAd = false;
                    if (null != mBannerContainer) {
                        mBannerContainer.removeAllViews();
                    }
                    // destroy() releases the ad and clears the container again. The onClose event
                    // that follows reuses the selection data.
                    destroy();
                    SJBannerAd.callback(0,"bannerAd","onClose",data);
                }
            }

            @Override
            public void onCancel() {
                callback(0,"bannerAd","onCancel",null);
            }
        };
    }


    /**
     * Leaves isHasBannerAd and the stored callback unchanged, so callers that track visibility
     * must clear that flag themselves.
     */
    public static void destroy() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }

        if (null != mBannerContainer) {
            mBannerContainer.removeAllViews();
        }
    }

    /**
     * Wraps every event as {code, type, func, data}, where data may be null; the event is dropped
     * when no callback string is stored.
     */
    private static void callback(int code, String type, String func, JSONObject data) {
        if(callbackString!=null) {
            JSONObject json=new JSONObject();
            json.put("code",code);
            json.put("type",type);
            json.put("func",func);
            json.put("data", data);
            SJActivity.callBack(callbackString, json);
        }
    }
}
