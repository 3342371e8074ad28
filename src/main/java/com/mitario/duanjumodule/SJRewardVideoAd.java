/*
 * Wraps the ad SDK's reward-video flow in static calls and sends every event back as a JSON
 * message through SJActivity.callBack under the key stored in callbackString. A load call caches
 * an ad. A show call either plays an ad that is already cached and ready, or starts a load and
 * plays the ad as soon as it is cached. The shared static flags isRunningAd, isShowAd and
 * hasRewardAd, together with the watchdog in mHandler, coordinate the caller's requests with the
 * SDK's asynchronous callbacks. The SDK is initialized on the first load and the load is then
 * retried. After each close a new ad is cached automatically.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.video.MYMediaFragment;

public class SJRewardVideoAd {
    /**
     * Key passed to SJActivity.callBack; while it is null, callback drops every event.
     */
    private static String callbackString;
    /**
     * Last context given to load or show, cast to Activity (a non-Activity context throws
     * ClassCastException); onAdClose reloads with it.
     */
    private static Activity mContext;
    private static String codeIdString;
    private static TTRewardVideoAd mTTRewardVideoAd;
    private static TTRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;
    public static Handler mHandler;
    /**
     * True from a show call until the ad shows, errors, closes or the watchdog fires; while it is
     * true, further show calls return at once with no callback.
     */
    private static boolean isRunningAd = false;
    /**
     * Set by show and cleared by load; tells onRewardVideoCached to play the ad immediately
     * instead of keeping it.
     */
    private static boolean isShowAd = false;
    /**
     * True when an ad was cached with no show pending, so the next show can play it without
     * loading.
     */
    private static boolean hasRewardAd = false;
    /**
     * Reads a manifest meta-data entry; a missing key, missing metadata or any exception yields
     * "", and non-string values come back through toString, e.g. an integer 123 becomes "123".
     */
    public static String getMetaDataValue(Context context, String metaDataKey) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.get(metaDataKey);
                }
            }
        } catch (Exception e) {
        }
        if (value == null) {
            value = "";
        }
        return value.toString();
    }
    /**
     * Preloads without showing: because isShowAd is false, the cached ad is kept and hasRewardAd
     * becomes true. getOrDefault evaluates its default eagerly, so the manifest "adCodeId" is read
     * even when codeId is given; a non-JSONObject pangleRewardCustomData throws
     * ClassCastException.
     */
    public static void loadRewardVideoAd(Context context, JSONObject jsonObject,String callbackString) {
        mContext = (Activity) context;
        SJRewardVideoAd.callbackString = callbackString;
        SJRewardVideoAd.isShowAd = false;
        // String.valueOf lets a numeric codeId such as 123 become "123".
        codeIdString = String.valueOf(jsonObject.getOrDefault("codeId", getMetaDataValue(context, "adCodeId")));
        JSONObject pangleRewardCustomData = (JSONObject) jsonObject.getOrDefault("pangleRewardCustomData", new JSONObject());
        String gdtRewardCustomData = (String) jsonObject.getOrDefault("gdtRewardCustomData", "gdtRewardCustomData");
        loadAd(context, codeIdString, pangleRewardCustomData, gdtRewardCustomData);
    }
    /**
     * Parses the same keys as loadRewardVideoAd, then either plays a ready cached ad or loads one
     * with isShowAd set so the cache callback plays it.
     */
    public static void showRewardVideoAd(Context context, JSONObject jsonObject,String callbackString) {

        String codeId = String.valueOf(jsonObject.getOrDefault("codeId", getMetaDataValue(context, "adCodeId")));
        SJRewardVideoAd.codeIdString = codeId;
        // 穿山甲
        JSONObject pangleRewardCustomData = (JSONObject) jsonObject.getOrDefault("pangleRewardCustomData", new JSONObject());
        // 优量汇
        String gdtRewardCustomData = (String) jsonObject.getOrDefault("gdtRewardCustomData", "gdtRewardCustomData");
        if(isRunningAd) {//开启自动去缓存新广告后，获取新广告时可能也在开启广告中
            return;
        }else{
            // The progress view shown here is hidden again in onAdShow.
            if(MYMediaFragment.isOpening) {
                MYMediaFragment.progress_hub.setVisibility(View.VISIBLE);
            }
        }
        // Watchdog: if neither onAdShow nor onError cancels it within 20000 ms, the caller gets
        // onAdClose and the guard and the pending show are released, so a late ad is only cached.
        // It is created only when mHandler is null, so only one is pending at a time. new
        // Handler() binds to the calling thread's looper, so this must run on a looper thread.
        if(mHandler==null){
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRunningAd = false;
                    isShowAd = false;
                    callback(0,"RewardAdInteractionListener","onAdClose",null);
                    mHandler = null;
                }
            }, 20000);
        }
        // Set after the watchdog is armed, so every path that clears it (show, error, close,
        // timeout) releases later show calls.
        isRunningAd = true;
        SJRewardVideoAd.mContext = (Activity) context;
        SJRewardVideoAd.callbackString = callbackString;
        SJRewardVideoAd.isShowAd = true;
        if(hasRewardAd){
            // The cached ad is played on SJActivity's current context, not on the context passed
            // in.
            MediationBaseManager mediationManager = mTTRewardVideoAd.getMediationManager();
            if (mediationManager != null) {
                if (mediationManager.isReady()) {
                    // Cleared before showing so the same ad object is not played by a second show
                    // call.
                    hasRewardAd = false;
                    mTTRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
                    mTTRewardVideoAd.showRewardVideoAd((Activity) SJActivity.getCurrentContext());
                }else{
                    // Not ready or no mediation manager: load a fresh ad; isShowAd is already
                    // true, so it plays once cached.
                    loadAd(context, codeId, pangleRewardCustomData, gdtRewardCustomData);
                }
            }else{
                loadAd(context, codeId, pangleRewardCustomData, gdtRewardCustomData);
            }
        }else{
            loadAd(context, codeId, pangleRewardCustomData, gdtRewardCustomData);
        }
    }
    /**
     * Works in two phases. If the SDK is not ready, it initializes it and, on start success,
     * reposts this same call to the main looper, where the SDK is ready and the else branch runs.
     * Otherwise it requests an ad and installs the interaction listener.
     */
    public static void loadAd(Context context,String codeId,JSONObject pangleRewardCustomData, String gdtRewardCustomData){
        if (!TTAdSdk.isSdkReady()) {
            Activity mContext = (Activity) SJActivity.getCurrentContext();
            // The segment channel comes from the "Channel" preference, defaulting to the literal
            // "Channel"; the app id is the manifest "adnId".
            SharedPreferences preferences = mContext.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            String channel = preferences.getString("Channel", "Channel");
            String adnId = getMetaDataValue(mContext,"adnId");
            MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
            userInfo.setChannel(channel);
            TTAdSdk.init(SJActivity.getCurrentContext(),
                    new TTAdConfig.Builder()
                            .appId(adnId)
                            .useMediation(true)
                            .allowShowNotify(true)
                            .supportMultiProcess(true) // 是否支持多进程，true支持
                            .customController(SJRewardVideoAd.getTTCustomController())
                            .setMediationConfig(new MediationConfig.Builder()
                                    .setMediationConfigUserInfoForSegment(userInfo)
                                    .build()
                            )
                            .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(context,codeId,pangleRewardCustomData,gdtRewardCustomData);
                        }
                    });
                }

                @Override
                public void fail(int code, String msg) {
                    // Only the guard is released here; no event is sent, so a pending watchdog
                    // still delivers onAdClose after 20000 ms.
                    isRunningAd = false;
                }
            });
        }else{
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(SJActivity.getCurrentContext());
            // Portrait slot (orientation 1) with bid notification, passing each network's custom
            // data under "pangle" and "gdt".
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setOrientation(1) // 竖屏
                    .setMediationAdSlot(new MediationAdSlot.Builder()
                            .setBidNotify(true)
                            .setExtraObject("pangle",pangleRewardCustomData)
                            .setExtraObject("gdt",gdtRewardCustomData)
                            .build())
                    .build();
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Reports the message, then releases the guard and cancels the watchdog so no
                    // extra onAdClose follows.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("error",message);
                    callback(code,"RewardVideoAdListener","onError",jsonObject);
                    isRunningAd = false;
                    if(mHandler!=null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler = null;
                    }
                }
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd mTTRewardVideoAd) {
                    // Only stores the ad; playback waits for onRewardVideoCached.
                    SJRewardVideoAd.mTTRewardVideoAd = mTTRewardVideoAd;
                    callback(0,"RewardVideoAdListener","onRewardVideoAdLoad",null);
                }
                @Override
                public void onRewardVideoCached() {
                    // A pending show plays at once. Clearing isShowAd keeps a later cache event
                    // from replaying it; with no show pending, the ad is marked as cached for the
                    // next show call.
                    if (isShowAd){ // 展示直接显示
                        hasRewardAd = false;
                        isShowAd = false;
                        mTTRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
                        mTTRewardVideoAd.showRewardVideoAd((Activity) SJActivity.getCurrentContext());
                    }else{
                        hasRewardAd = true;
                    }
                    callback(0,"RewardVideoAdListener","onRewardCached",null);
                }
                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    // This overload only replaces the stored ad and reports "onRewardCached1"; it
                    // never plays anything.
                    SJRewardVideoAd.mTTRewardVideoAd = ad;
                    callback(0,"RewardVideoAdListener","onRewardCached1",null);
                }
            });
            // Replaced on each ready-branch load and attached to the ad just before
            // showRewardVideoAd. It captures this call's custom data, which onAdClose reuses for
            // its reload.
            mRewardVideoAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    if(MYMediaFragment.isOpening){
                        MYMediaFragment.progress_hub.setVisibility(View.INVISIBLE);
                    }
                    // Copies the winning network's eCPM details from the stored ad's mediation
                    // manager; with no manager or no eCPM info, an empty object is sent.
                    MediationBaseManager mediationManager = mTTRewardVideoAd.getMediationManager();
                    JSONObject jsonObject = new JSONObject();
                    if (mediationManager != null) {
                        MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                        if (showEcpm != null) {
                            jsonObject.put("SdkName",showEcpm.getSdkName());// sdk名称
                            jsonObject.put("CustomSdkName",showEcpm.getCustomSdkName());// 自定义渠道sdk名称
                            jsonObject.put("SlotId",showEcpm.getSlotId());// 代码位id
                            jsonObject.put("Ecpm",showEcpm.getEcpm());// 竞价获取的ecpm
                            jsonObject.put("ReqBiddingType",showEcpm.getReqBiddingType());//ReqBiddingType，固定广告不参与竞价，该字段值为1；默认竞价时，0表示bidding广告没有竞胜，1表示bidding广告竞胜
                            jsonObject.put("ErrorMsg",showEcpm.getErrorMsg());//广告错误原因：无广告错误时返回空。
                            jsonObject.put("RequestId",showEcpm.getRequestId());//RequestId，请求唯一标识
                            jsonObject.put("RitType",showEcpm.getRitType());//RitType，代码位类型
                            jsonObject.put("AbTestId",showEcpm.getAbTestId());//实验id
                            jsonObject.put("ScenarioId",showEcpm.getScenarioId());//场景id
                            jsonObject.put("SegmentId",showEcpm.getSegmentId());// 层级id
                            jsonObject.put("Channel",showEcpm.getChannel());// 渠道
                            jsonObject.put("SubChannel",showEcpm.getSubChannel());// 子渠道id
                            jsonObject.put("CustomData",showEcpm.getCustomData());// 平台自定义的规则信息
                        }
                    }
                    // Cancels the watchdog so a successful show is not followed by a timed-out
                    // onAdClose.
                    if(mHandler!=null){
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler = null;
                    }
                    // The eCPM details are sent under func "onRewardVideoCached" before the
                    // onAdShow event.
                    callback(0,"RewardVideoAdListener","onRewardVideoCached",jsonObject);
                    isRunningAd = false;
                    callback(0,"RewardAdInteractionListener","onAdShow",null);
                }
                @Override
                public void onAdVideoBarClick() {
                    callback(0,"RewardAdInteractionListener","onAdVideoBarClick",null);

                }
                @Override
                public void onAdClose() {
                    callback(0,"RewardAdInteractionListener","onAdClose",null);
                    // Releases the finished ad's mediation resources before caching the next one.
                    if(mTTRewardVideoAd != null&&mTTRewardVideoAd.getMediationManager() != null){
                        mTTRewardVideoAd.getMediationManager().destroy();
                    }
                    isRunningAd = false;
                    isShowAd = false;


                    // 自动去缓存新广告
                    loadAd(mContext, codeIdString, pangleRewardCustomData, gdtRewardCustomData);
                    System.out.println("自动去缓存新广告");
                }
                @Override
                public void onVideoComplete() {
                    callback(0,"RewardAdInteractionListener","onVideoComplete",null);

                }
                @Override
                public void onVideoError() {
                    // Reported as "onError" with no data; the guard is released, but the watchdog
                    // is left pending.
                    callback(0,"RewardAdInteractionListener","onError",null);
                    isRunningAd = false;
                }
                @Override
                public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                }
                @Override
                public void onRewardArrived(boolean b, int i, Bundle bundle) {
                    // Fields are forwarded as received, with the Bundle flattened to its toString
                    // text.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("b",b);
                    jsonObject.put("i",i);
                    jsonObject.put("data",bundle.toString());
                    callback(0,"RewardAdInteractionListener","onRewardArrived",jsonObject);
                }
                @Override
                public void onSkippedVideo() {
                    callback(0,"RewardAdInteractionListener","onSkippedVideo",null);
                }
            };
        }
    }
    /**
     * Teardown hook: destroys the stored ad's mediation manager and releases the guard, leaving
     * isShowAd, hasRewardAd and the watchdog as they are.
     */
    public static void onClose() {
        if (mTTRewardVideoAd != null&&mTTRewardVideoAd.getMediationManager() != null) {
            mTTRewardVideoAd.getMediationManager().destroy();
        }
        isRunningAd = false;
    }
    /**
     * Builds {code, type, func, data}, where data may be null, and hands it to
     * SJActivity.callBack.
     */
    private static void callback(int code,String type,String func,JSONObject data) {
        if (callbackString != null) {
            JSONObject message = new JSONObject();
            message.put("code", code);
            message.put("type", type);
            message.put("func", func);
            message.put("data", data);
            SJActivity.callBack(callbackString, message);
        }
    }
    /**
     * Each override returns its superclass default, so privacy and device-identifier handling is
     * whatever the SDK defaults to.
     */
    private static TTCustomController getTTCustomController() {
        return new TTCustomController() {

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }
            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }
            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }
        };
    }
}
