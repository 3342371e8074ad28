/*
 * Loads and shows a splash ad through the TTAdSdk mediation SDK and reports each stage to
 * SJActivity.callBack under a stored alias. loadSplashAd preloads, while showSplashAd either shows
 * a kept ad or loads a fresh one through startLoadAd. startLoadAd first initialises and starts the
 * SDK when it is not ready, then loadAd builds the AdSlot and requests the ad with listeners from
 * initListeners. All state is static (last activity, alias, show mode, kept ad, listeners), so
 * each call overwrites what the previous one set. Render success either shows the ad at once or
 * keeps it, and failures and close remove the background image through SJActivity.rmBGImgView.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;

public class SJSplashAd {
    /**
     * Alias handed to SJActivity.callBack; callback drops every event while it is still null.
     */
    static private String callbackString;
    /**
     * True only between a render success in preload mode and the showSplashAd that consumes the
     * kept ad.
     */
    static private boolean hasSplashAd = false;
    static private boolean isRunningAd = false;
    /**
     * Activity from the latest load or show call; the listeners use it to find splashBottomView.
     */
    static private Activity mContext;
    /**
     * Set at call time but read at render success: true shows the ad at once, false keeps it in
     * splashAd.
     */
    static private boolean isShowAd;
    /**
     * Last rendered ad, used by showSplashAd and by onSplashAdShow to read mediation data.
     */
    static private CSJSplashAd splashAd;
    static private TTAdNative mTTAdNative;
    /**
     * Both listeners are rebuilt on every loadAd, so they capture that call's viewGroup.
     */
    static private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    static private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;

    /**
     * Preloads only: isShowAd is false, so a rendered ad is kept in splashAd and hasSplashAd is
     * set for a later showSplashAd. It does not set isRunningAd.
     */
    static public void loadSplashAd(Context context, ViewGroup viewGroup, JSONObject adInfo, String callBackAlias) {
        // The cast throws ClassCastException when the context is not an Activity.
        mContext = (Activity) context;
        callbackString = callBackAlias;
        isShowAd = false;
        startLoadAd(context, viewGroup, adInfo);
    }

    static public void showSplashAd(Context context, ViewGroup viewGroup, JSONObject adInfo, String callBackAlias) {
        // Further calls are ignored until an SDK start failure, load fail, render fail or
        // onSplashAdShow clears isRunningAd.
        if (isRunningAd) return;
        isRunningAd = true;
        mContext = (Activity) context;
        callbackString = callBackAlias;
        isShowAd = true;
        // A kept ad is shown in this call's viewGroup, but its listener still holds the viewGroup
        // of the loadAd that built it, so onSplashAdClose clears that earlier group.
        if (hasSplashAd) {
            hasSplashAd = false;
            splashAd.showSplashView(viewGroup);
        } else {
            startLoadAd(context, viewGroup, adInfo);
        }
    }

    /**
     * Called directly, it leaves isShowAd and the alias as the previous call set them.
     */
    static public void startLoadAd(Context context, ViewGroup viewGroup, JSONObject adInfo) {
        if (TTAdSdk.isSdkReady()) {
            loadAd(context, viewGroup, adInfo);
        } else {
            // The channel is read from "my_preferences" under key "Channel", defaulting to the
            // literal "Channel", and is used as both channel and sub-channel for segmentation.
            SharedPreferences sharedPreferences =
                    SJActivity.getCurrentContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            String channel = sharedPreferences.getString("Channel", "Channel");
            // An absent meta-data entry yields an empty app id rather than null.
            String adnId = getMetaDataValue(SJActivity.getCurrentContext(), "adnId");
            MediationConfigUserInfoForSegment userInfoForSegment = new MediationConfigUserInfoForSegment();
            userInfoForSegment.setChannel(channel);
            userInfoForSegment.setSubChannel(channel);
            // Init and start use SJActivity's current context, not the context passed in.
            TTAdSdk.init(SJActivity.getCurrentContext(),
                    new TTAdConfig.Builder()
                            .appId(adnId)
                            .useMediation(true) //开启聚合功能
                            .allowShowNotify(true)  //是否允许sdk展示通知栏提示
                            .supportMultiProcess(true)  //是否支持多进程
                            .customController(getTTCustomController())
                            .setMediationConfig(new MediationConfig.Builder()//配置聚合信息
                                    .setMediationConfigUserInfoForSegment(userInfoForSegment)
                                    .build())
                            .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    ((Activity) SJActivity.getCurrentContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(context, viewGroup, adInfo);
                        }
                    });
                }

                @Override
                public void fail(int i, String s) {
                    // Reported as a load failure, which also clears the guard.
                    isRunningAd = false;
                    JSONObject msg = new JSONObject();
                    msg.put("code", i);
                    msg.put("error", s);
                    callback(-1, "SplashAd", "onSplashLoadFail", msg);
                    // The background image view is removed here too, as in every failure path.
                    SJActivity.rmBGImgView();
                }
            });
        }
    }

    /**
     * Every hook returns the base class value except the privacy config, which does not limit
     * personalised ads and allows programmatic recommendation.
     */
    private static TTCustomController getTTCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUsePermissionRecordAudio() {
                //是否允许sdk主动使用麦克风录音
                return super.isCanUsePermissionRecordAudio();
            }

            @Override
            public boolean isCanUseWifiState() {
                //是否允许sdk主动使用ACCESS_WIFI_STATE权限
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                //开发者传入的Mac地址信息
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                //是否允许SDK主动使用外部存储权限
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                //开发者传入的oaid信息
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                //是否允许SDK主动使用AndroidId
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                //开发者传入的AndroidId信息
                return super.getAndroidId();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        //是否限制个性化广告
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        //是否允许程序化广告推荐
                        return true;
                    }
                };
            }
        };
    }

    /**
     * Reads one meta-data value from the application tag of the manifest.
     */
    static public String getMetaDataValue(Context context, String name) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    // Bundle.get returns the typed value, so a numeric entry such as 123 comes
                    // back through toString as "123".
                    value = applicationInfo.metaData.get(name);
                }
            }
        } catch (Exception e) {

        }
        if (value == null) value = "";
        return value.toString();
    }

    static public void loadAd(Context context, ViewGroup viewGroup, JSONObject adInfo) {
        // The default is read from the manifest even when adInfo has codeId; a non-string codeId
        // value makes the cast throw.
        String codeId = (String) adInfo.getOrDefault("codeId", getMetaDataValue(context, "splashAdCodeId"));
        String adnCodeId = getMetaDataValue(context, "adnSplashAdCodeId");
        String adnId = getMetaDataValue(context, "adnId");
        String adnAppKey = getMetaDataValue(context, "adnAppKey");
        System.out.println("codeId1: " + adnCodeId);
        // The Pangle request info comes entirely from manifest meta-data, with empty strings for
        // missing entries.
        MediationSplashRequestInfo mediationSplashRequestInfo = new MediationSplashRequestInfo("pangle", adnCodeId, adnId, adnAppKey) {
        }; //穿山甲

        WindowManager wm = ((Activity) context).getWindowManager();
        Point point = new Point();
        // The ad image is requested at the display size minus 110 pixels of height; for example, a
        // 1080x2340 display gives 1080x2230.
        wm.getDefaultDisplay().getSize(point);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId) //穿山甲广告位代码id
                .setImageAcceptedSize(point.x, point.y - 110)  //宽高，单位像素
                .setMediationAdSlot(
                        new MediationAdSlot.Builder()
                                .setMediationSplashRequestInfo(mediationSplashRequestInfo)
                                .build()
                ).build();

        // A new TTAdNative is created for every load.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Must run before loadSplashAd, which receives the current value of mCSJSplashAdListener.
        initListeners(viewGroup);

        // 3500 is the load timeout handed to the SDK.
        mTTAdNative.loadSplashAd(adSlot, mCSJSplashAdListener, 3500);
    }

    private static void initListeners(ViewGroup viewGroup) {
        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                System.out.println("onSplashLoadSuccess ");
                // Only reports; the ad is not stored or shown until render success.
                callback(0, "SplashAd", "onSplashLoadSuccess", null);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Clears the show guard so that a later showSplashAd can retry.
                isRunningAd = false;
                System.out.println("onSplashLoadFail " + csjAdError.getMsg());
                JSONObject msg = new JSONObject();
                msg.put("code", csjAdError.getCode());
                msg.put("error", csjAdError.getMsg());
                callback(-1, "SplashAd", "onSplashLoadFail", msg);
                SJActivity.rmBGImgView();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                System.out.println("onSplashRenderSuccess ");
                callback(0, "SplashAd", "onSplashRenderSuccess", null);
                splashAd = csjSplashAd;
                // Attaching here routes show, click and close events of this ad to the interaction
                // listener built in the same initListeners call.
                csjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
                if (isShowAd) {
                    hasSplashAd = false;
                    splashAd.showSplashView(viewGroup);
                    // The bottom view is shown right after showSplashView; onSplashAdShow sets it
                    // again.
                    mContext.findViewById(R.id.splashBottomView).setVisibility(View.VISIBLE);
                } else {
                    hasSplashAd = true;
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                isRunningAd = false;
                System.out.println("SplashAd " + csjAdError.getMsg());
                JSONObject msg = new JSONObject();
                msg.put("code", csjAdError.getCode());
                msg.put("error", csjAdError.getMsg());
                // Reported with type "SplashAdListener", unlike the load failure's "SplashAd".
                callback(-1, "SplashAdListener", "onSplashRenderFail", msg);
                SJActivity.rmBGImgView();
            }
        };
        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd splashAd) {
                mContext.findViewById(R.id.splashBottomView).setVisibility(View.VISIBLE);
                // In show mode the guard is cleared only once the ad is actually on screen.
                isRunningAd = false;
                //获取聚合信息，show 时候再获取
                MediationBaseManager mediationManager = SJSplashAd.splashAd.getMediationManager();
                JSONObject data = new JSONObject();
                // Without a mediation manager or show eCPM, the callback gets an empty data
                // object.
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
                    }
                }
                callback(0, "SplashAdListener", "onSplashAdShow", data);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd splashAd) {
                callback(0, "SplashAdListener", "onSplashAdClick", null);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd splashAd, int i) {
                System.out.println("onSplashAdClose ");
                // Empties the container captured when the listener was built.
                viewGroup.removeAllViews();
                callback(0, "SplashAdListener", "onSplashAdClose", null);
                SJActivity.rmBGImgView();
                // mContext is the activity from the latest call, which may differ from the one
                // where the ad was shown.
                mContext.findViewById(R.id.splashBottomView).setVisibility(View.GONE);
            }
        };
    }

    /**
     * Sends an envelope with code (0 for success, -1 for failure), type, func and data, where data
     * may be null.
     */
    private static void callback(int code, String type, String func, JSONObject data) {
        if (callbackString != null) {
            JSONObject msg = new JSONObject();
            msg.put("code", code);
            msg.put("type", type);
            msg.put("func", func);
            msg.put("data", data);
            SJActivity.callBack(callbackString, msg);
        }
    }
}
