/*
 * Shows a splash ad from the bytedance openadsdk (CSJ/Pangle) inside a full-screen activity, then
 * closes the activity. onCreate reads the ad slot from the "codeId" intent extra and builds two
 * listeners tied to the layout's root container. startLoadAd then either loads at once or first
 * initializes and starts the SDK from manifest meta-data. The load, render, show, click and close
 * events are each wrapped in a JSON event by callback and passed to SJActivity.callBack under the
 * name "showSplashAd". Most state is static and shared across instances: the context, the flags,
 * the last rendered ad and both listeners.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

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

public class SplashActivity extends Activity {
    private FrameLayout mSplashContainer;
    /**
     * Set in onStop and read in onResume, so a screen that was fully hidden finishes as soon as it
     * returns to the foreground instead of showing again.
     */
    private boolean forceDestroy;
    private static Activity mContext;
    /**
     * Cleared when the SDK fails to start, when loading or rendering fails, and when the ad is
     * shown.
     */
    private static boolean isRunningAd = false;
    private static boolean isShowAd = false;
    private static boolean hasSplashAd=false;
    private static TTAdNative mTTAdNative;
    /**
     * The last rendered ad. onSplashAdShow reads its mediation manager from this field, not from
     * its own argument.
     */
    private static CSJSplashAd splashAd;
    private String slotId;
    /**
     * Event name passed to SJActivity.callBack. While it is non-null, every event is forwarded.
     */
    private static String callbackString = "showSplashAd";
    /**
     * Both listeners are static and are built by initListeners. loadAd passes mCSJSplashAdListener
     * to the SDK, so initListeners must run before any load starts.
     */
    private static CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    private static TTAdNative.CSJSplashAdListener mCSJSplashAdListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView. The next call replaces the decor's
        // visibility flags with its own set, because setSystemUiVisibility overwrites rather than
        // adds. Only the transparent bar colours from setFullscreen remain.
        setFullscreen(true, true);
        setAndroidNativeLightStatusBar(SplashActivity.this, true);
        super.onCreate(savedInstanceState);
        String packageName = getApplicationContext().getPackageName();
        // The layout and root view ids are looked up by name in the application's package.
        // getIdentifier returns 0 when a name is not found.
        int splashLayoutId = getResources().getIdentifier("activity_splash", "layout", packageName);
        int splashRootViewId = getResources().getIdentifier("splashRootView", "id", packageName);
        setContentView(splashLayoutId);
        mSplashContainer = findViewById(splashRootViewId);
        // The static fields and listeners are rebuilt on every onCreate that loads an ad, so they
        // point at the newest such instance and its container.
        mContext = this;
        isShowAd = true;
        // Stores the slot id in slotId, or finishes the activity when the extra is missing or
        // empty.
        getExtraInfo();
        // A screen that getExtraInfo closed loads no ad.
        if (isFinishing()) return;
        initListeners(mSplashContainer);
        startLoadAd();
    }

    public void setFullscreen(boolean hideStatusBar, boolean hideNavigationBar) {
        // Lays the content out behind the status and navigation bars, hides the navigation bar,
        // and uses sticky immersive mode so the bars hide again after a swipe.
        int baseFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // With hideStatusBar true, SYSTEM_UI_FLAG_FULLSCREEN is added to hide the status bar as
        // well.
        int flags = hideStatusBar ? baseFlags | View.SYSTEM_UI_FLAG_FULLSCREEN : baseFlags;
        if (!hideNavigationBar) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        setNavigationStatusColor(Color.TRANSPARENT);
    }

    public void setNavigationStatusColor(int color) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what makes the two colour setters below take
        // effect. A transparent colour lets the layout show through both bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(color);
        getWindow().setStatusBarColor(color);
    }

    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        // With dark true, LIGHT_STATUS_BAR asks for dark status bar icons. Either branch replaces
        // all visibility flags set earlier.
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void getExtraInfo() {
        Intent intent = getIntent();
        // slotId is assigned inside the condition. finish() does not stop onCreate, which is why
        // onCreate checks isFinishing afterwards.
        if (intent == null || TextUtils.isEmpty(slotId = intent.getStringExtra("codeId"))) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, so a screen that was stopped closes instead of resuming.
        if (forceDestroy) finish();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        forceDestroy = true;
    }

    @Override
    protected void onDestroy() {
        // Detaches any ad view still in the container. rmBGImgView also runs here, so it happens
        // however the screen closes, not only on the ad paths that call it.
        if (mSplashContainer != null)
            mSplashContainer.removeAllViews();
        SJActivity.rmBGImgView();
        super.onDestroy();
    }

    private void goToMainActivity() {
        // Only finishes this activity; no other screen is started here.
        finish();
    }

    public void startLoadAd() {
        // If the SDK is already ready the ad loads at once. Otherwise the SDK is configured,
        // initialized and started, and loadAd runs only after the start succeeds.
        if (TTAdSdk.isSdkReady()) {
            loadAd();
        } else {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            // The stored channel, or the literal "Channel" when none is saved, is used as both
            // channel and sub-channel for mediation segmentation.
            String channel = sharedPreferences.getString("Channel", "Channel");
            // The app id comes from the "adnId" meta-data and is an empty string when that key is
            // absent.
            String appId = getMetaDataValue(this, "adnId");
            MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
            userInfo.setChannel(channel);
            userInfo.setSubChannel(channel);
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(appId)
                    .useMediation(true)
                    .allowShowNotify(true)
                    .supportMultiProcess(true)
                    .customController(getTTCustomController())
                    .setMediationConfig(new MediationConfig.Builder()
                            .setMediationConfigUserInfoForSegment(userInfo)
                            .build())
                    .build();
            // The SDK is initialized with SJActivity's current context, not with this activity.
            TTAdSdk.init(SJActivity.getCurrentContext(), config);
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    // This cast requires SJActivity's current context to be an Activity.
                    // runOnUiThread makes loadAd run on the main thread, whatever thread the SDK
                    // calls success on.
                    Activity activity = (Activity) SJActivity.getCurrentContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    });
                }

                @Override
                public void fail(int i, String s) {
                    // If the SDK cannot start there is no ad to show: the failure is reported as a
                    // load failure and the splash closes.
                    isRunningAd = false;
                    JSONObject error = new JSONObject();
                    error.put("code", i);
                    error.put("error", s);
                    callback(-1, "SplashAd", "onSplashLoadFail", error);
                    goToMainActivity();
                }
            });
        }
    }

    /**
     * Each method except getMediationPrivacyConfig returns the TTCustomController default. The
     * privacy config does not limit personalized ads and allows programmatic recommendation.
     */
    private TTCustomController getTTCustomController() {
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
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true;
                    }
                };
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

        };

    }

    public String getMetaDataValue(Context c, String metaKey) {
        // Reads a value from the application's manifest meta-data. Any exception or missing key
        // yields "". Other types are turned into strings with toString; for example, an integer
        // meta-data value of 123 returns "123".
        PackageManager pm = c.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                value = info.metaData.get(metaKey);
            }
        } catch (Exception e) {
        }
        if (value == null) {
            value = "";
        }
        return value.toString();
    }

    public static int getScreenWidthInPx(Context context) {
        // Both size helpers read the display metrics of the application context and return pixels,
        // not dp.
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    private void loadAd() {
        String codeId = getMetaDataValue(this, "splashAdCodeId");
        // The meta-data code id is replaced by the intent's slot id whenever one was read;
        // onCreate only reaches loading when that extra is non-empty.
        if (slotId != null) codeId = slotId;
        String adnCodeId = getMetaDataValue(this, "adnSplashAdCodeId");
        String adnId = getMetaDataValue(this, "adnId");
        String appKey= getMetaDataValue(this, "adnAppKey");
        System.out.println("codeId1: " + adnCodeId);
        // Mediation request info built from meta-data: network "pangle", the mediation code id,
        // the app id and the app key. Missing keys give empty strings.
        final MediationSplashRequestInfo mediationSplashRequestInfo = new MediationSplashRequestInfo("pangle", adnCodeId, adnId, appKey) {
        };
        int screenWidth = getScreenWidthInPx(SplashActivity.this);
        int screenHeight = getScreenHeightInPx(SplashActivity.this);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMediationSplashRequestInfo(mediationSplashRequestInfo).build())
                .build();
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(SplashActivity.this);
        // Load timeout of 3500 ms. Results arrive in mCSJSplashAdListener, which is built in
        // onCreate before this runs.
        mTTAdNative.loadSplashAd(adSlot, mCSJSplashAdListener, 3500);
    }

    private void initListeners(ViewGroup viewGroup) {
        // Both listeners capture viewGroup. Render success shows the ad in it and ad close empties
        // it.
        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd splashAd) {
                System.out.println("onSplashLoadSuccess ");
                // Load success only reports. Showing waits until the ad has rendered.
                callback(0, "SplashAd", "onSplashLoadSuccess", null);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Load failure reports the SDK error code and message, removes the background
                // image and closes the splash.
                isRunningAd = false;
                System.out.println("onSplashLoadFail " + csjAdError.getMsg());
                JSONObject error = new JSONObject();
                error.put("code", csjAdError.getCode());
                error.put("error", csjAdError.getMsg());
                callback(-1, "SplashAd", "onSplashLoadFail", error);
                SJActivity.rmBGImgView();
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                System.out.println("onSplashRenderSuccess ");
                callback(0, "SplashAd", "onSplashRenderSuccess", null);
                // The interaction listener is attached before showSplashView, so show, click and
                // close events for this ad reach it.
                splashAd = csjSplashAd;
                splashAd.setSplashAdListener(mCSJSplashInteractionListener);
                // isShowAd is set true in onCreate. Otherwise the rendered ad is only kept, and
                // hasSplashAd records that one is waiting.
                if (isShowAd){
                    hasSplashAd=false;
                    splashAd.showSplashView(viewGroup);
                    // splashBottomView is found through the static mContext, the newest instance,
                    // and is made visible with the ad.
                    mContext.findViewById(R.id.splashBottomView).setVisibility(View.VISIBLE);
                }
                else
                    hasSplashAd=true;
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // Render failure is handled like load failure, but it reports under type
                // "SplashAdListener".
                isRunningAd = false;
                System.out.println("SplashAd " + csjAdError.getMsg());
                JSONObject error = new JSONObject();
                error.put("code", csjAdError.getCode());
                error.put("error", csjAdError.getMsg());
                callback(-1, "SplashAdListener", "onSplashRenderFail", error);
                SJActivity.rmBGImgView();
                goToMainActivity();
            }
        };
        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                // Besides reporting, this re-shows the bottom view. When no mediation manager or
                // show-eCPM info exists, data is an empty JSON object, not null.
                mContext.findViewById(R.id.splashBottomView).setVisibility(View.VISIBLE);
                isRunningAd = false;
                MediationBaseManager manager = splashAd.getMediationManager();
                JSONObject ecpmInfo = new JSONObject();
                if (manager != null) {
                    MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
                    if (showEcpm != null) {
                        ecpmInfo.put("SdkName", showEcpm.getSdkName());
                        ecpmInfo.put("CustomSdkName", showEcpm.getCustomSdkName());
                        ecpmInfo.put("SlotId", showEcpm.getSlotId());
                        ecpmInfo.put("Ecpm", showEcpm.getEcpm());
                        ecpmInfo.put("ReqBiddingType", showEcpm.getReqBiddingType());
                        ecpmInfo.put("ErrorMsg", showEcpm.getErrorMsg());
                        ecpmInfo.put("RequestId", showEcpm.getRequestId());
                        ecpmInfo.put("RitType", showEcpm.getRitType());
                        ecpmInfo.put("AbTestId", showEcpm.getAbTestId());
                        ecpmInfo.put("ScenarioId", showEcpm.getScenarioId());
                        ecpmInfo.put("SegmentId", showEcpm.getSegmentId());
                        ecpmInfo.put("Channel", showEcpm.getChannel());
                        ecpmInfo.put("SubChannel", showEcpm.getSubChannel());
                        ecpmInfo.put("CustomData", showEcpm.getCustomData());
                    }
                }
                callback(0, "SplashAdListener", "onSplashAdShow", ecpmInfo);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                callback(0, "SplashAdListener", "onSplashAdClick", null);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                System.out.println("onSplashAdClose ");
                // Clears the container before reporting and finishing. finish() does not destroy
                // the activity at once, so the bottom view can still be found and hidden
                // afterwards.
                viewGroup.removeAllViews();
                callback(0, "SplashAdListener", "onSplashAdClose", null);
                SJActivity.rmBGImgView();
                goToMainActivity();
                mContext.findViewById(R.id.splashBottomView).setVisibility(View.GONE);
            }
        };
    }

    /**
     * Builds {code, type, func, data}: code 0 for normal events and -1 for failures, with data
     * null for events that carry no payload. For example, a load failure sends code -1, type
     * "SplashAd", func "onSplashLoadFail", and data holding the SDK's code and error.
     */
    private static void callback(int code, String type, String func, JSONObject data) {
        if (callbackString != null) {
            JSONObject event = new JSONObject();
            event.put("code", code);
            event.put("type", type);
            event.put("func", func);
            event.put("data", data);
            SJActivity.callBack(callbackString, event);
        }
    }
}
