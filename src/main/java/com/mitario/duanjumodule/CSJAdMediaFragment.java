/*
 * Shows a short-drama player as a full-screen dialog: it starts the ad and drama SDKs when needed,
 * hosts the drama detail widget as a child fragment, and lays an overlay of back, share, collect,
 * title, description and episode controls over it. Playback, unlock and ad events from the
 * widget's listeners are forwarded as JSON to a page-side listener through callback(). Static
 * entry points such as onPlay, pausePlay, resumePlay, collectClick and closeVC let that page drive
 * the player. Episodes missing from mfreeSets are blocked until onPlay releases the stored unlock
 * callback, and episodes in feed_ad_indexs first show a vertical feed-ad pager. Nearly all state
 * is static, so newInstance must store the options before the dialog is shown.
 */
package com.mitario.duanjumodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPDramaDetailConfig;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.video.SJCustomButton;
import com.mitario.duanjumodule.video.VideoPlayManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSJAdMediaFragment extends DialogFragment{

    /**
     * Container for the optional web view and for the overlay layer built at the end of initUI;
     * rebound in each onCreateView.
     */
    private static RelativeLayout contentView;
    /**
     * Toggled by the expand button in the no-banner layout; true while the side controls and
     * captions are hidden.
     */
    private boolean isExpanded = false;
    /**
     * Lets onPageScrolled act once per settled ad page; onPageSelected clears it for the next
     * page.
     */
    private boolean isSeted = false;
    /**
     * Guards the page-2 handling so the reward callback and ad teardown run once per feed ad;
     * cleared each time a new feed ad is set up.
     */
    private boolean isSelected = false;
    /**
     * Assigned only when the banner layout is built in onCreateView; loadBannerAd and showBannerAd
     * pass it on as it stands.
     */
    private static FrameLayout bannerView;


    /**
     * Host activity captured in onCreate; onCreateDialog, getDisplaySize and the share and episode
     * dialogs use it, the latter casting it to FragmentActivity.
     */
    private static Activity mContext;
    /**
     * Option bag from newInstance, read everywhere with getOrDefault. Numbers must be Integer and
     * flags Boolean, since the casts throw ClassCastException otherwise; collectClick writes
     * isCollect back into it.
     */
    public static JSONObject mOptions;
    /**
     * Listener id that callback() and collectClick report to; closeVC sets it to null, and from
     * then on those reports are not sent.
     */
    private static String callbackString;
    /**
     * Most recently created instance, which static members such as collectClick and closeVC use to
     * reach getResources, getDisplaySize and dismiss.
     */
    private static CSJAdMediaFragment mFragment;
    private static Button backButton;
    /**
     * Holds the 15 s timer posted by showAdIfNeeded that reports onRenderFail and resumes the
     * drama.
     */
    public static Handler feedAdHandler;
    public static ProgressBar progress_hub;
    private static ImageView feed_adbgView;

    private static Button shareButton;
    private static Button collectButton;
    private static Button jiesuoButton;
    private static TextView titleLabel;
    private static TextView introduceTextView;
    private static ViewPager2 mAdViewPager;
    private static SJCustomButton jujiButton;
    /**
     * Unlock callback handed over by showAdIfNeeded. The first of onPlay, drawAdResumePlay or the
     * page-2 pager handler to run calls onDramaRewardArrived and nulls it, so each stored callback
     * fires at most once.
     */
    private static IDPDramaListener.Callback mCallback;
    /**
     * Episode shown now; initUI sets it from the "index" option, and onDPVideoPlay and isNeedBlock
     * update it.
     */
    private static int mIndex;
    /**
     * Last page selected in the feed-ad pager; onPageScrolled acts only when the page it settles
     * on matches it.
     */
    private static int adPagePosition = 0;
    /**
     * Collect state, reset from the "isCollect" option in onCreateView and flipped by
     * collectClick.
     */
    private static boolean isCollect = false;
    /**
     * Drama detail widget created in initUI and destroyed in finish; setCurrentDramaIndex does
     * nothing while it is null.
     */
    private static IDPWidget mIDPWidget;
    /**
     * Episodes that show a feed ad first; rebuilt by initUI, and an entry is removed as soon as
     * its ad is set up.
     */
    public static JSONArray feed_ad_indexs;
    /**
     * Set once initUI has created the widget and cleared in finish, so an initUI call before
     * finish only reports "isRunningAd".
     */
    private static boolean isRunningAd = false;
    /**
     * Playback flag. The delayed hide runnables read it when they fire, so a pause inside the 5 s
     * window keeps the controls visible.
     */
    private static boolean isPlaying;
    /**
     * Recomputed in each onCreateView from the banner options; it picks the banner layout or the
     * custom episode button, and the listeners read it to decide which control shows the episode
     * number.
     */
    private static boolean hasBannerAd = false;
    /**
     * Transparent layer shown while an ad or unlock is pending; its empty click listener absorbs
     * taps meant for the player underneath.
     */
    private static View bgKView;
    /**
     * Episodes that play without unlocking; isNeedBlock and showAdIfNeeded block any index not in
     * it.
     */
    private static JSONArray mfreeSets;
    /**
     * True from onCreateView until the back key, onDPClose or closeVC clears it.
     */
    public static boolean isOpening = false;
    public static SJDialogFragment sjDialogFragment;
    public static SJShareDialog sjShareDialog;

    /**
     * Left empty; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Adds the web view into contentView, so it needs onCreateView to have bound that container
     * first.
     */
    public static JSONObject addWebView(Activity activity, JSONObject options, String callBack){
        return SJWebViewManager.addWebView(true,activity,contentView,options,callBack);
    }

    /**
     * Loads a banner into bannerView, which is null until a banner layout has been built.
     */
    public static void loadBannerAd(JSONObject options, String callBack){
        SJBannerAd.showBannerAd(SJActivity.getCurrentContext(),options,callBack, bannerView);
    }

    /**
     * Same call as loadBannerAd; both load into the current bannerView.
     */
    public static void showBannerAd(JSONObject options, String callBack){
        SJBannerAd.showBannerAd(SJActivity.getCurrentContext(),options,callBack, bannerView);
    }

    /**
     * Moves the widget to the given episode; the feed-ad pager uses it to step back one episode.
     */
    public static void setCurrentDramaIndex(int index){
        if(mIDPWidget!=null){
            mIDPWidget.setCurrentDramaIndex(index);
        }
    }

    /**
     * Reports the chosen share target to the page as a shareClick event with the platform under
     * "type".
     */
    public static void shareClick(String platformName) {
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("type",platformName);
        callback(0,"IDPDramaListener","shareClick",params,"");

    }

    /**
     * Replaces the contents of mfreeSets in place, keeping the same array object. It does nothing
     * before initUI has set mfreeSets, and each element must be an Integer or the cast throws; a
     * null or empty list leaves mfreeSets empty.
     */
    public static void upadateFreeSets(List freeSets) {
        if(mfreeSets!=null){
            mfreeSets.clear();
            if(freeSets!=null&&freeSets.size()>0) {
                for (int i = 0; i < freeSets.size(); i++) {
                    int set = (int) freeSets.get(i);
                    mfreeSets.add(set);
                }
            }
        }
    }


    /**
     * Captures the activity and this instance for the static members. On Android N and later, when
     * the current density differs from DENSITY_DEVICE_STABLE, it rewrites the configuration so dp
     * sizes follow the device's stable density instead of a user-scaled one; this updates the
     * activity's shared Resources.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
        mFragment = this;
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DisplayMetrics dm = res.getDisplayMetrics();
            if (dm.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
                conf.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
                res.updateConfiguration(conf, dm);
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("android:support:fragments",null);
    }

    /**
     * Options and callbackId go into static fields, not the Bundle, so this call must come before
     * the dialog is shown, and they are gone if the process is recreated.
     */
    public static CSJAdMediaFragment newInstance(JSONObject options, String callbackId) {
        mOptions = options;
        callbackString = callbackId;
        Bundle args = new Bundle();
        CSJAdMediaFragment fragment = new CSJAdMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With show false the status bar is hidden too; with showNav false the navigation bar is
     * hidden. Either way the layout extends behind the bars with immersive-sticky set, and
     * setNavigationStatusColor then makes both bars transparent.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void setFullscreen(boolean show, boolean showNav, Dialog dialog) {
        int uiOptions = (!show ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        //IMMERSIVE模式 沉浸模式
        if (!showNav) {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setNavigationStatusColor(Color.TRANSPARENT,dialog);
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint its own bar colours; without it the
     * two colour calls below have no effect.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setNavigationStatusColor(int color,Dialog dialog) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().setNavigationBarColor(color);
        dialog.getWindow().setStatusBarColor(color);
    }


    /**
     * dark true sets the light-status-bar flag, so status icons are drawn dark. Either branch
     * replaces every flag on the activity's decor view, not just these.
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity captured in onCreate; the translucent no-title theme lets the host
        // show through outside the content.
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        // 设置全屏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // show=true leaves the status bar visible. Only the layout flags and immersive-sticky are
        // set, and the bars are made transparent.
        setFullscreen(true, true, dialog);

        setAndroidNativeLightStatusBar(mContext,true);
        // Back may cancel the dialog, but touches outside it may not.
        dialog.setCancelable(true);
        // 设置点击外部不可关闭
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of Back is handled. If the web view can go back the key is
                // consumed; otherwise the close is reported and false is returned, letting the
                // dialog's own back handling cancel it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                   boolean ret= SJWebViewManager.canBack();
                    if(ret) {
                        return true;
                    }
                    isOpening = false;
                    callback(0,"IDPDramaListener","onDPClose",null,"");
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Size of the default display in pixels; the overlay controls below are sized as fractions of
     * it.
     */
    public Point getDisplaySize() {
        WindowManager windowManager = mContext.getWindowManager();
        Point point = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(point);

        return point;

    }

    /**
     * Binds the shared static views, adds the optional web view, builds the widget now or after
     * SDK start-up, and lays out the overlay controls. hasBannerAd chooses between the layout's
     * pill episode button plus banner, and a custom episode button with an expand toggle.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isOpening = true;
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_media_ad, container, false);

        contentView = view.findViewById(R.id.fragment_container2);
        mAdViewPager = view.findViewById(R.id.ad_viewpager);
        progress_hub = view.findViewById(R.id.progress_hub);
        feed_adbgView = view.findViewById(R.id.feed_adbgView);
        // A "webView" option, when present, must be a JSONObject; it is passed on with
        // callbackString.
        JSONObject webViewOpts = (JSONObject) mOptions.getOrDefault("webView",null);
        if(webViewOpts!=null){
            addWebView((Activity) getContext(),webViewOpts,callbackString);
        }

        // If the drama SDK has already started, initUI runs here. Otherwise the ad SDK is
        // initialised and started first, and only its success starts the drama SDK, whose
        // completion calls initUI later on.
        if(DPSdk.isStartSuccess()) {
            initUI();
        }else{
            TTAdSdk.init(mContext, new TTAdConfig.Builder()
                    .appId("YOUR_APP_ID")
                    .useMediation(true)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .supportMultiProcess(true) //是否支持多进程，true支持
                    .customController(getTTCustomController())
                    .build());

            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    DPSdkConfig config = new DPSdkConfig.Builder()
                            .debug(false)
                            .build();
                    DPSdk.init(mContext, "SDK_Setting_YOUR_APP_ID.json", config);
                    DPSdk.start(new DPSdk.StartListener() {
                        @Override
                        public void onStartComplete(boolean isSuccess, String errMsg) {
                              // initUI runs even when isSuccess is false, but not once the dialog
                              // has closed.
                              if (isAdded()) {
                                  initUI();
                              }
                        }
                    });

                }

                // On failure initUI is never called, so no drama widget, bgKView or jiesuoButton
                // is created: the page hears why, and the player closes.
                @Override
                public void fail(int code, String msg) {
                    callback(-1,"IDPDramaListener","onDPRequestFail",null,msg);
                    if (isAdded()) {
                        closeVC();
                    }
                }
            });
        }

        JSONObject bannerOpts = (JSONObject) mOptions.getOrDefault("banner",null);
        // hasBannerAd is static: each instance sets it from its own options.
        hasBannerAd = false;
        if(bannerOpts!=null){
            // "open_banner" must be an Integer; only the value 1 turns on the banner layout.
            int isopen = (int) bannerOpts.getOrDefault("open_banner",0);
            if(isopen == 1){
                hasBannerAd = true;
            }
        }

        // Worked scale for a 720 x 1600 display: share text is (int)(720*0.0370) = 26 px, iconSize
        // is 86 px, button width 113 px and right margin 20 px.
        Point point = getDisplaySize();


        backButton = view.findViewById(R.id.backButton);
        // mIndex is set by initUI. On the synchronous path it already holds the "index" option
        // here; on the deferred path it holds whatever the static last had until the first play
        // event updates it.
        if(hasBannerAd){
            backButton.setText("第"+String.valueOf(mIndex)+"集");
        }

        backButton.setTextSize(14);
        backButton.setTextColor(Color.WHITE);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        Drawable imageDrawable = getResources().getDrawable(R.drawable.sj_back);
        imageDrawable.setBounds(0, 0, imageDrawable.getMinimumWidth(), imageDrawable.getMinimumHeight());
        backButton.setCompoundDrawables(imageDrawable, null, null, null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeVC();
            }
        });
        FrameLayout.LayoutParams backlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed pixel margins, unlike the other controls, which scale with the display.
        backlp.topMargin = 100;
        backlp.leftMargin = 30;
        backButton.setLayoutParams(backlp);

        shareButton = view.findViewById(R.id.shareButton);
        shareButton.setVisibility(View.VISIBLE);

        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(point.x*0.037037037037037035));
        shareButton.setTextColor(Color.WHITE);
        shareButton.setBackgroundColor(Color.TRANSPARENT);
        int iconSize = (int)(point.x*0.12037037037037036);
        Drawable shareDrawable = getResources().getDrawable(R.mipmap.share_friend);
        shareDrawable.setBounds(0, 0, iconSize, iconSize);
        shareButton.setCompoundDrawables(null, shareDrawable, null, null);
        FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams((int) (point.x*0.1574074074074074), ViewGroup.LayoutParams.WRAP_CONTENT);
        shareLp.rightMargin = (int) (point.x*0.027777778f);
        // With a 1600 px tall display the bottom margin is 156 px, or 132 px in the banner layout.
        shareLp.bottomMargin = (int) (point.y* (hasBannerAd? 0.08300781f : 0.09765625f));
        shareLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        shareButton.setLayoutParams(shareLp);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share dialog on the activity's fragment manager;
                // commitAllowingStateLoss avoids an exception when the click lands after state has
                // been saved.
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                sjShareDialog = SJShareDialog.newInstance(new JSONObject(),callbackString);
                sjShareDialog.isAdObj = true;
                transaction.add(sjShareDialog,"SJDialogFragment");
                transaction.commitAllowingStateLoss();
            }
        });


        // "isCollect" must be a Boolean; it picks both the text and the icon below.
        isCollect = (boolean) mOptions.getOrDefault("isCollect",false);
        collectButton = view.findViewById(R.id.collectButton);
        collectButton.setVisibility(View.VISIBLE);

        collectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(point.x*0.037037037f));
        collectButton.setTextColor(Color.WHITE);
        collectButton.setBackgroundColor(Color.TRANSPARENT);
        collectButton.setText(isCollect?"已收藏":"收藏");
        Drawable drawableC = getResources().getDrawable(isCollect? R.mipmap.playable_collect_click : R.mipmap.playable_collect);
        drawableC.setBounds(0, 0, iconSize, iconSize);
        collectButton.setCompoundDrawables(null, drawableC, null, null);
        FrameLayout.LayoutParams collectLp = new FrameLayout.LayoutParams((int)(point.x*0.1574074f), ViewGroup.LayoutParams.WRAP_CONTENT);
        collectLp.rightMargin = (int) (point.x*0.027777778f);
        // Sits above the share button: with a 1600 px tall display the margin is 335 px, or 296 px
        // with a banner.
        collectLp.bottomMargin = (int) (point.y*(hasBannerAd? 0.18554688f : 0.20996094f));
        collectLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        collectButton.setLayoutParams(collectLp);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSJAdMediaFragment.collectClick();
            }
        });

        TextView label = view.findViewById(R.id.label);
        // Falls back to the literal "title" when the option is missing; the right margin of 120 px
        // on a 720 px display keeps it clear of the side buttons.
        label.setText((String)mOptions.getOrDefault("title","title"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(point.x*0.055555556f));
        label.setTextColor(Color.WHITE);
        label.setMaxLines(1);
        FrameLayout.LayoutParams labelp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelp.bottomMargin = (int) (point.y*0.07324219f);
        labelp.leftMargin = (int) (point.x*0.027777778f);
        labelp.rightMargin = (int) (point.x*0.16666667f);
        labelp.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
        label.setLayoutParams(labelp);
        titleLabel = label;


        introduceTextView = view.findViewById(R.id.introduce);
        introduceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(point.x*0.035185184f));
        introduceTextView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams introduceLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        introduceLp.bottomMargin = (int) (point.y*0.01953125f);
        introduceLp.leftMargin = (int) (point.x*0.027777778f);
        introduceLp.rightMargin = (int) (point.x*0.32407406f);
        introduceLp.gravity = Gravity.BOTTOM;
        introduceTextView.setLayoutParams(introduceLp);



        FrameLayout bottomLayout = view.findViewById(R.id.bootmView);

        // Banner layout: the layout's own episode button is styled as a translucent pill, and the
        // banner loads at once from the "banner" options, reporting under "openDramaDetailVC".
        if(hasBannerAd) {
            jujiButton = view.findViewById(R.id.xuanjiButton);
            jujiButton.setVisibility(View.VISIBLE);

            jujiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (point.x * 0.046296295f));
            jujiButton.setTextColor(Color.WHITE);
            GradientDrawable drawablej = new GradientDrawable();
            drawablej.setShape(GradientDrawable.RECTANGLE);
            drawablej.setUseLevel(false);
            drawablej.setBounds( 0,0,0,0);
            drawablej.setColor(0x4dffffff);
            // The radius is half the button height, so the ends are fully round: on a 1600 px tall
            // display the height is 85 px and the radius 42 px.
            drawablej.setCornerRadius((int) (point.y * 0.026855469f));
            jujiButton.setBackground(drawablej);
            FrameLayout.LayoutParams jujiplp = new FrameLayout.LayoutParams((int) (point.x * 0.22222222f), (int) (point.y * 0.053710938f));
            jujiplp.rightMargin = (int) (point.x * 0.027777778f);
            jujiplp.bottomMargin = (int) (point.y * 0.024414062f);
            jujiplp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            jujiButton.setLayoutParams(jujiplp);

            bannerView = view.findViewById(R.id.banner_ad);
            JSONObject options = (JSONObject) mOptions.getOrDefault("banner",new JSONObject());
            SJBannerAd.showBannerAd(SJActivity.getCurrentContext(),options,"openDramaDetailVC", bannerView);
        }else{
            ImageView bottomBgView = view.findViewById(R.id.bootmBGView);
            bottomBgView.setVisibility(View.INVISIBLE);
            jujiButton = new SJCustomButton(getContext());
            FrameLayout.LayoutParams jujiplp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90);
            jujiplp.bottomMargin = (int) (point.y*0.0073242188f);
            jujiplp.leftMargin = (int) (point.x*0.027777778f);
            jujiplp.rightMargin = (int) (point.x*0.18518518f);
            jujiplp.gravity = Gravity.BOTTOM;
            jujiButton.setLayoutParams(jujiplp);

            jujiButton.setBackgroundResource(R.drawable.button_rounded_corner);
            // total is only concatenated, so any type works; index 2 and total 80 give "第2集|总80集".
            Object total = mOptions.getOrDefault("total",80);
            String leftText = "第"+ String.valueOf(mIndex)+"集|总"+total+"集";
            String rightText = ">选集<";
            jujiButton.setTexts(leftText,rightText, (int) (point.x *0.041666668f));
            bottomLayout.addView(jujiButton);

            FrameLayout layerButton = new FrameLayout(getContext());
            FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(90,  90);
            layerParams.bottomMargin = (int) (point.y*0.0073242188f);
            layerParams.rightMargin = (int) (point.x*0.046296295f);
            layerParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            layerButton.setLayoutParams(layerParams);
            layerButton.setBackgroundResource(R.drawable.button_rounded_corner);
            bottomLayout.addView(layerButton);

            ImageView playable_expand_image = new ImageView(getContext());
            playable_expand_image.setImageResource(R.mipmap.playable_expand);
            layerButton.addView(playable_expand_image);

            layerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding hides the side buttons and captions; collapsing shows them again,
                    // including the episode button.
                    isExpanded = !isExpanded;
                    if(isExpanded){
                        playable_expand_image.setImageResource(R.mipmap.playable_expand_collect);
                        shareButton.setVisibility(View.INVISIBLE);
                        collectButton.setVisibility(View.INVISIBLE);
                        label.setVisibility(View.INVISIBLE);
                        introduceTextView.setVisibility(View.INVISIBLE);
                        // The episode button is hidden only if hasBannerAd is true at click time,
                        // yet it is always reshown on collapse.
                        if(hasBannerAd){
                            jujiButton.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        playable_expand_image.setImageResource(R.mipmap.playable_expand);
                        shareButton.setVisibility(View.VISIBLE);
                        collectButton.setVisibility(View.VISIBLE);
                        label.setVisibility(View.VISIBLE);
                        introduceTextView.setVisibility(View.VISIBLE);
                        jujiButton.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        jujiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the episode picker only while sjDialogFragment is null. The picker gets a
                // snapshot of the options, with the same defaults used elsewhere, plus the
                // mfreeSets array itself rather than a copy.
                if(sjDialogFragment == null) {
                    FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    JSONObject object = new JSONObject();
                    object.put("total",mOptions.getOrDefault("total",80));
                    object.put("title",mOptions.getOrDefault("title","title"));
                    object.put("cover_image",mOptions.getOrDefault("cover_image",""));
                    object.put("index",mIndex);
                    object.put("drama_id",mOptions.getOrDefault("drama_id",123));
                    object.put("freeSets",mfreeSets);
                    object.put("isAutoplay",(boolean) mOptions.getOrDefault("isAutoplay",true));
                    object.put("isCollect",(boolean) mOptions.getOrDefault("isCollect",false));
                    sjDialogFragment = SJDialogFragment.newInstance(object, callbackString);
                    sjDialogFragment.isAdObj = true;
                    transaction.add(sjDialogFragment, "SJDialogFragment");
                    transaction.commitAllowingStateLoss();
                }
            }
        });

        // After 5 s, if playback is still running, the back text and all overlay controls are
        // hidden.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isPlaying) {
                    backButton.setText("");
                    shareButton.setVisibility(View.INVISIBLE);
                    collectButton.setVisibility(View.INVISIBLE);
                    label.setVisibility(View.INVISIBLE);
                    introduceTextView.setVisibility(View.INVISIBLE);
                    jujiButton.setVisibility(View.INVISIBLE);
                }
            }

        }, 5 * 1000);

        return view;
    }

    /**
     * Flips the collect state, writes it into mOptions and redraws the icon at the same size as
     * onCreateView. It reaches resources through mFragment, so it must not run after closeVC has
     * cleared it. The page is then told with type "other", func "collect" and the drama id, which
     * defaults to 0.
     */
    public static void collectClick(){
        isCollect = !isCollect;
        mOptions.put("isCollect",isCollect);
        collectButton.setText(isCollect?"已收藏":"收藏");
        int iconSize = (int)(mFragment.getDisplaySize().x*0.12037037037037036);
        Drawable collectDrawable = mFragment.getResources().getDrawable(isCollect? R.mipmap.playable_collect_click : R.mipmap.playable_collect);
        collectDrawable.setBounds(0, 0, iconSize, iconSize);
        collectButton.setCompoundDrawables(null, collectDrawable, null, null);

        if(callbackString!=null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("type","other");
            result.put("func", "collect");
            result.put("isCollect", isCollect);
            result.put("drama_id",mOptions.getOrDefault("drama_id",0));
            SJActivity.callBack(callbackString, result);
        }

    }

    /**
     * Every override, including the nested privacy config, returns the superclass default, so the
     * ad SDK runs with its own privacy settings.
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
                return new MediationPrivacyConfig(){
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

    /**
     * Builds the feed-ad schedule, the drama config with its playback and ad listeners, the widget
     * as a child fragment, and an overlay layer holding bgKView and the unlock button. It runs on
     * the main thread, either from onCreateView or from the drama SDK's start callback.
     */
    private void initUI(){

        if(isRunningAd){
            callback(0,"IDPDramaListener","isRunningAd",null,"");
            return;
        }
        JSONObject feedOpts = (JSONObject) mOptions.getOrDefault("feed_ad",null);
        mIndex = (int) mOptions.getOrDefault("index",1);
        int openFeedAd = 0;
        feed_ad_indexs = new JSONArray();
        if(feedOpts!=null){
            openFeedAd = (int)feedOpts.getOrDefault("open_feed_ad",0);
            // The interval must be above zero for the loop to end. Example: index 1, interval 3
            // and total 10 give feed_ad_indexs [4, 7], since 10 is not below total.
            int interval = (int) feedOpts.getOrDefault("feed_ad_indexs",3);
            int total = (int) mOptions.getOrDefault("total",80);
            int i = mIndex + interval;
            while (i < total) {
                feed_ad_indexs.add(i);
                i = i + interval;
            }
        }

        isRunningAd = true;

        // 开始初始化短剧组件
        DPDramaDetailConfig config = DPDramaDetailConfig.obtain("specific");
        config.hideLeftTopTips(true,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeVC();
            }
        });

        // mfreeSets
        JSONArray defaultFreeSets = new JSONArray();
        defaultFreeSets.add(1);
        defaultFreeSets.add(2);
        defaultFreeSets.add(3);
        // Without a "freeSets" option, episodes 1 to 3 are free; the option must be a JSONArray.
        mfreeSets =(JSONArray)mOptions.getOrDefault("freeSets",defaultFreeSets);
        config.mBottomOffset = (int) mOptions.getOrDefault("mTopDramaId",-1);
        config.mInfiniteScrollEnabled  = (Boolean) mOptions.getOrDefault("mInfiniteScrollEnabled",true);
        config.mScriptTipsTopMargin  = (int) mOptions.getOrDefault("mScriptTipsTopMargin",0);
        config.mShowCellularToast  = (Boolean) mOptions.getOrDefault("mShowCellularToast",true);
        config.mIsHideMore  = (Boolean) mOptions.getOrDefault("mIsHideMore",true);
        config.freeSet = (int) mOptions.getOrDefault("freeSet",-1);
        config.lockSet = (int) mOptions.getOrDefault("lockSet",-1);

        // These two replace the values read above, whatever the options hold.
        config.mInfiniteScrollEnabled  = false;
        config.mBottomOffset  = 1;

            // Copied into an effectively final local so the listener can read it.
            int finalOpenFeedAd = openFeedAd;
            config.mListener = new IDPDramaListener() {
            @Override
            public void onDPVideoPlay(Map<String, Object> params) {
                // Leaving the ad state: the episode is really playing, so isShowAd is cleared and
                // isPlaying set.
                SJWebViewManager.isShowAd = false;
                isPlaying = true;
                callback(0,"IDPDramaListener","onDPVideoPlay",params,"");
                int index = (int) params.get("index");
                mIndex = index;
                if(hasBannerAd){
                    backButton.setText("第"+String.valueOf(mIndex)+"集");
                    if(bannerView!=null) {
                        JSONObject bannerOpts = (JSONObject) mOptions.getOrDefault("banner", new JSONObject());
                        // With "auto_reload" on, a banner already shown is reloaded only if
                        // "reload_ad" is also true, while a missing banner is always loaded; with
                        // it off, the banner stays as it is.
                        boolean isReload = (boolean) bannerOpts.getOrDefault("auto_reload", false);
                        if (isReload) {
                            if (SJBannerAd.isHasBannerAd) {
                                boolean isReloadAd = (boolean) bannerOpts.getOrDefault("reload_ad", false);
                                if (isReloadAd) {
                                    SJBannerAd.showBannerAd(SJActivity.getCurrentContext(), bannerOpts, "openDramaDetailVC", bannerView);
                                }
                            } else {
                                SJBannerAd.showBannerAd(SJActivity.getCurrentContext(), bannerOpts, "openDramaDetailVC", bannerView);
                            }
                        }
                    }
                }else{
                    Object total = mOptions.getOrDefault("total",80);
                    String leftText = "第"+ String.valueOf(index)+"集|总"+total+"集";
                    String rightText = ">选集<";
                    jujiButton.setTexts(leftText,rightText,0);
                }
                String desc = (String) params.get("desc");
                introduceTextView.setText(desc);
                // Marks the episode free once it plays, so returning to it is not blocked again.
                if (mfreeSets!=null && !mfreeSets.contains(index)) {
                    mfreeSets.add(index);
                }
                // A started episode drops the unlock button, the tap-absorbing layer and the
                // spinner.
                jiesuoButton.setVisibility(View.GONE);
                bgKView.setVisibility(View.GONE);
                progress_hub.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isPlaying) {
                            backButton.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            collectButton.setVisibility(View.INVISIBLE);
                            titleLabel.setVisibility(View.INVISIBLE);
                            introduceTextView.setVisibility(View.INVISIBLE);
                            jujiButton.setVisibility(View.INVISIBLE);
                        }
                    }

                }, 5 * 1000);
            }

            @Override
            public void onDPVideoPause(Map<String, Object> params) {
                // Besides reporting, pauses the separate VideoPlayManager player and brings the
                // overlay controls back.
                isPlaying = false;
                callback(0,"IDPDramaListener","onDPVideoPause",params,"");

                VideoPlayManager vm = VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext());
                vm.pausePlay();
                
                shareButton.setVisibility(View.VISIBLE);
                collectButton.setVisibility(View.VISIBLE);
                titleLabel.setVisibility(View.VISIBLE);
                introduceTextView.setVisibility(View.VISIBLE);
                jujiButton.setVisibility(View.VISIBLE);
                if(hasBannerAd){
                    backButton.setText("第"+String.valueOf(mIndex)+"集");
                }
            }

            @Override
            public void onDPVideoContinue(Map<String, Object> params) {
                isPlaying = true;
                callback(0,"IDPDramaListener","onDPVideoContinue",params,"");

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isPlaying) {
                            backButton.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            collectButton.setVisibility(View.INVISIBLE);
                            titleLabel.setVisibility(View.INVISIBLE);
                            introduceTextView.setVisibility(View.INVISIBLE);
                            jujiButton.setVisibility(View.INVISIBLE);
                        }
                    }

                }, 5 * 1000);
            }

            @Override
            public void onDPVideoCompletion(Map<String, Object> params) {
                callback(0,"IDPDramaListener","onDPVideoCompletion",params,"");
            }
            
            @Override
            public void onDPVideoOver(Map<String, Object> params ) {
                isPlaying = false;
                callback(0,"IDPDramaListener","onDPVideoOver",params,"");

            }

            @Override
            public void onDPClose() {
                isOpening = false;
                callback(0,"IDPDramaListener","onDPClose",null,"");
            }

            @Override
            public void onDPRequestStart(Map<String, Object> params) {
                callback(0,"IDPDramaListener","onDPRequestStart",params,"");
            }

            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> list) {

            }

            @Override
            public void onDPRequestFail(int code, String msg, Map<String, Object> params) {
                callback(code,"IDPDramaListener","onDPRequestFail",params,msg);
            }

            @Override
            public boolean isNeedBlock(DPDrama drama, int index, Map<String, Object> params) {
                CSJAdMediaFragment.mIndex = index;
                callback(0,"IDPDramaListener","isNeedBlock",params,"");
                if(hasBannerAd){
                    backButton.setText("第"+String.valueOf(mIndex)+"集");
                }else {
                    Object total = mOptions.getOrDefault("total",80);
                    String leftText = "第"+ String.valueOf(index)+"集|总" + total +"集";
                    String rightText = ">选集<";
                    jujiButton.setTexts(leftText,rightText,0);
                }
                if(mfreeSets!=null && !mfreeSets.contains(index) ) {
                    return true;
                }else {
                    mAdViewPager.setVisibility(View.GONE);
                    feed_adbgView.setVisibility(View.GONE);
                    return feed_ad_indexs.contains(CSJAdMediaFragment.mIndex) && finalOpenFeedAd == 1;
                }

            }

            @Override
            public void showAdIfNeeded(DPDrama drama, IDPDramaListener.Callback callback, Map<String, Object> params) {
                mCallback = callback;
                // Shows the tap-absorbing layer and keeps the widget's callback until an unlock or
                // ad path releases it.
                bgKView.setVisibility(View.VISIBLE);
                SJWebViewManager.isShowAd = true;
                if(mfreeSets!=null && !mfreeSets.contains(mIndex)) {
                    // Locked episode: the page is told and must later call onPlay to release
                    // mCallback.
                    callback(0,"IDPDramaListener","showAdIfNeeded", params,"");
                }else if(feed_ad_indexs.contains(mIndex) && finalOpenFeedAd ==1){
                    // The Integer cast selects remove(Object), so the value is removed rather than
                    // the element at that position; the ad then shows once per episode.
                    feed_ad_indexs.remove((Integer)mIndex);
                    feedAdHandler = new Handler();
                    // Timeout: after 15 s the page gets onRenderFail and drawAdResumePlay releases
                    // the callback if it is still held.
                    feedAdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject result = new JSONObject();
                            result.put("code",-1);
                            result.put("msg","广告超时");
                            callback(0,"feedAd","onRenderFail",result,"");
                            drawAdResumePlay();
                        }

                    }, 15*1000);

                    // A fresh adapter from the "feed_ad" options fills the vertical pager; the ad
                    // background and pager are shown over the player.
                    SJCSJAdViewPagerAdapter adapter = new SJCSJAdViewPagerAdapter(mContext);
                    JSONObject feedOpts = (JSONObject) mOptions.getOrDefault("feed_ad",null);
                    adapter.setDataOptions(feedOpts);
                    feed_adbgView.setVisibility(View.VISIBLE);
                    mAdViewPager.setVisibility(View.VISIBLE);
                    isSelected = false;
                    mAdViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
                    mAdViewPager.setAdapter(adapter);
                    mAdViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                            Log.d("Video_Play_TAG","1draw"+"onPage "+position);
                            // Acts only once the pager has settled with no offset on the page last
                            // selected, and isSeted stops repeat handling while it rests there.
                            if(adPagePosition == position && positionOffset == 0 && positionOffsetPixels ==0) {
                                if(!isSeted) {
                                    isSeted = true;
                                    Log.d("Video_Play_TAG"," draw" + "onPage " + position);

                                    // Page 0 returns the widget to the previous episode and drops
                                    // the ad; page 1 is the ad itself, for which SJFeedAd gets the
                                    // episode and the spinner shows.
                                    if (position == 0) {
                                        setCurrentDramaIndex(mIndex - 1);
                                        mAdViewPager.setVisibility(View.GONE);
                                        feed_adbgView.setVisibility(View.GONE);
                                        SJFeedAd.destroyAd();
                                    } else if (position == 1) {
                                        SJFeedAd.mIndex = mIndex;
                                        progress_hub.setVisibility(View.VISIBLE);
                                        bgKView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            // 在这里处理滑动到下一页的事件
                            adPagePosition = position;
                            isSeted = false;
                            //调用完关闭
                            if (position == 2 && !isSelected) {
                                isSelected = true;
                                mAdViewPager.setVisibility(View.GONE);
                                feed_adbgView.setVisibility(View.GONE);
                                // 播放视频
                                if(mCallback != null) {
                                    mCallback.onDramaRewardArrived();
                                    mCallback = null;
                                }
                                SJFeedAd.destroyAd();
                            }
                            Log.d("Video_Play_TAG"," draw"+" pageselected" + " = " + position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            super.onPageScrollStateChanged(state);
                            Log.d("Video_Play_TAG"," draw"+" onPageScrollStateChanged" + " = " + state);
                        }
                    });

                    // Starts on page 1 without animation, so the user can swipe either back to
                    // page 0 or on to page 2.
                    mAdViewPager.setCurrentItem(1,false);
                }
            }

            @Override
            public void onDramaSwitch(Map<String, Object> params) {
                callback(0,"IDPDramaListener","onDramaSwitch",params,"");
            }

            @Override
            public void onDramaGalleryShow(Map<String, Object> params) {
                callback(0,"IDPDramaListener","onDramaGalleryShow",params,"");
            }

            @Override
            public void onDramaGalleryClick(Map<String, Object> params) {
                callback(0,"IDPDramaListener","onDramaGalleryClick",params,"");
            }

            @Override
            public void onRewardDialogShow(Map<String, Object> params) {
                callback(0,"IDPDramaListener","onRewardDialogShow",params,"");
            }

            @Override
            public void onUnlockDialogAction(String action, Map<String, Object> params) {
                // Unlike callback(), params are sent as a JSON string under "data", and the dialog
                // action is added under "action".
                if(callbackString!=null) {
                    JSONObject result = new JSONObject();
                    result.put("code", 0);
                    result.put("type", "IDPDramaListener");
                    result.put("func", "onUnlockDialogAction");
                    result.put("action", action);
                    result.put("data", JSON.toJSONString(params));
                    result.put("msg", "");
                    SJActivity.callBack(callbackString, result);
                }
                
            }


            @Override
            public View createCustomView(ViewGroup parent, Map<String, Object> info) {
                FrameLayout.LayoutParams stripLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 180);
                stripLp.bottomMargin = 0;
                stripLp.gravity = Gravity.BOTTOM;
                // 创建透明的底部占位 View
                View bottomStrip = new View(parent.getContext());
                bottomStrip.setBackgroundColor(Color.TRANSPARENT);
                bottomStrip.setLayoutParams(stripLp);

                FrameLayout customView = new FrameLayout(parent.getContext());
                customView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                customView.addView(bottomStrip);
                return customView;
            }
        };


        // Forwards each ad event to the page with type "IDPAdListener"; only request failures
        // carry the SDK's code and message, and fill failures use -1.
        config.mAdListener = new IDPAdListener() {

            @Override
            public void onDPAdRequest(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdRequest",params,"");
            }

            @Override
            public void onDPAdRequestSuccess(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdRequestSuccess",params,"");
            }

            @Override
            public void onDPAdRequestFail(int code, String msg, @Nullable Map<String, Object> params) {
                callback(code,"IDPAdListener","onDPAdRequestFail",params,msg);
            }


            @Override
            public void onDPAdFillFail(@Nullable Map<String, Object> params) {
                callback(-1,"IDPAdListener","onDPAdFillFail",params,"");
            }


            @Override
            public void onDPAdShow(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdShow",params,"");
            }

            @Override
            public void onDPAdPlayStart(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdPlayStart",params,"");
            }

            @Override
            public void onDPAdPlayPause(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdPlayPause",params,"");
            }

            @Override
            public void onDPAdPlayContinue(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdPlayContinue",params,"");
            }

            @Override
            public void onDPAdPlayComplete(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdPlayComplete",params,"");
            }

            @Override
            public void onDPAdClicked(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onDPAdClicked",params,"");
            }

            @Override
            public void onRewardVerify(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onRewardVerify",params,"");
            }

            @Override
            public void onSkippedVideo(@Nullable Map<String, Object> params) {
                callback(0,"IDPAdListener","onSkippedVideo",params,"");
            }
        };


        final DPWidgetDramaDetailParams dramaDetailParams = DPWidgetDramaDetailParams.obtain()
                .detailConfig(config)
                .from(DPWidgetDramaDetailParams.DPDramaEnterFrom.DEFAULT);


        // Defaults are drama 1035, episode 1 and no resume offset; "mFromGid" must be a String.
        dramaDetailParams.id = (int) mOptions.getOrDefault("drama_id",1035);
        dramaDetailParams.index = (int)mOptions.getOrDefault("index",1);
        dramaDetailParams.mCurrentDuration = (int) mOptions.getOrDefault("mCurrentDuration",0);
        dramaDetailParams.mFromGid  = (String)mOptions.getOrDefault("mFromGid","0");
        mIDPWidget = DPSdk.factory().createDramaDetail(dramaDetailParams);

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // initUI can run later from the SDK start callback, after this fragment's state has been
        // saved, where commit() would throw.
        transaction.add(R.id.fragment_container, mIDPWidget.getFragment());
        transaction.commitAllowingStateLoss();


        // Overlay layer added on top of contentView, holding the tap-absorbing view and the
        // centred unlock button.
        FrameLayout rootLayout = new FrameLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        // 创建新的子 View
        bgKView = new View(mContext);

        // 设置子 View 的大小和位置
        layoutParams.topMargin = 80;
        // The same LayoutParams object is given to rootLayout and bgKView, so the 80 px top margin
        // set just before applies to both.
        bgKView.setLayoutParams(layoutParams);

        // 设置子 View 的样式或内容
        bgKView.setBackgroundColor(Color.TRANSPARENT);
        bgKView.setVisibility(View.GONE);
        bgKView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootLayout.addView(bgKView);


        // 设置按钮的布局参数
        FrameLayout.LayoutParams jiesuolp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        jiesuolp.gravity = Gravity.CENTER;
        // Hidden until webViewError shows it; it is hidden again whenever an episode starts
        // playing.
        jiesuoButton = new Button(mContext);
        jiesuoButton.setText("立即解锁");
        jiesuoButton.setLayoutParams(jiesuolp);
        jiesuoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject dataO = new JSONObject();
                // Reported to the fixed "jsCallback" listener rather than to callbackString.
                dataO.put("open_lock","3");
                JSONObject data = new JSONObject();
                data.put("type","seeAD");
                data.put("data",dataO);

                JSONObject result = new JSONObject();
                result.put("status",true);
                result.put("msg",data);
                SJActivity.callBack("jsCallback", result);

            }
        });

        // 设置按钮的样式
        GradientDrawable jiesuodrawable = new GradientDrawable();
        jiesuodrawable.setShape(GradientDrawable.RECTANGLE);
        jiesuodrawable.setStroke(20,Color.TRANSPARENT);
        jiesuodrawable.setColor(0xffff7816);
        jiesuodrawable.setCornerRadius(30.0f);
        jiesuoButton.setBackground(jiesuodrawable);

        // 设置按钮的文本样式
        jiesuoButton.setTextColor(Color.WHITE);
        // Fixed pixel sizes: at least 400 x 200 px, with 50 px text.
        jiesuoButton.setMinimumWidth(400);
        jiesuoButton.setMinimumHeight(200);
        jiesuoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
        jiesuoButton.setVisibility(View.GONE);
        rootLayout.addView(jiesuoButton);

        // Added after any web view, so it draws above it.
        contentView.addView(rootLayout);
    }

    public void setCurrentItem(int item) {
        // Only logs the requested item.
        Log.d("Video_Play_TAG"," on setCurrentItem = " + item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while resumed; onPause clears the flag.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("Video_Play_TAG"," video fragment Resume ");

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Video_Play_TAG"," video fragment Pause ");
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public void onDestroy() {
        // Tears down the widget, web view and fragment through finish, then the banner.
        super.onDestroy();
        finish();
        SJBannerAd.destroy();
    }

    public static void webViewError(int code) {
        // Needs initUI to have created jiesuoButton.
        jiesuoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Injects a down and up at screen pixel (x, y) sharing one downTime, so they form a single
     * tap. It runs on a new thread because Instrumentation.sendPointerSync cannot be called from
     * the main thread.
     */
    public static void simulateClick(float x, float y) {

        // 创建一个新的线程来执行触摸事件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 创建一个 Instrumentation 对象
                Instrumentation inst = new Instrumentation();
                // 得到一个当前时间作为基准时间
                long downTime = SystemClock.uptimeMillis();
                // 创建一个 MotionEvent 对象来模拟触摸事件
                MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);

                inst.sendPointerSync(motionEvent);

                motionEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x+0, y, 0);
                inst.sendPointerSync(motionEvent);
            }
        }).start();
    }

    public static void pausePlay(JSONObject params, String callbackId) {
        // Acts only while isPlaying, flipping the flag at once so a repeat call is ignored. The
        // tap lands at (200, 300) px and the reply goes to callbackString, not callbackId.
        if(isPlaying){
            isPlaying = false;
            simulateClick(200,300);
            callback(0,"IDPDramaListener","pausePlay",null,"");
        }
    }


    public static void resumePlay(JSONObject params, String callbackId) {
        // Mirror of pausePlay: acts only while not playing, taps the same point and reports
        // resumePlay.
        if(!isPlaying){
            isPlaying = true;
            simulateClick(200,300);
            callback(0,"IDPDramaListener","resumePlay",null,"");
        }
    }


    /**
     * Releases the held unlock callback after a feed-ad timeout; with mCallback already null only
     * the pager is hidden.
     */
    public static void drawAdResumePlay() {
        mAdViewPager.setVisibility(View.GONE);
        if(mCallback != null) {
            mCallback.onDramaRewardArrived();
            mCallback = null;
        }
    }

    /**
     * Adds each given free episode to mfreeSets, skipping ones already present, then releases the
     * held unlock callback so the blocked episode plays. Elements must be Integer, and nothing is
     * added before initUI has set mfreeSets.
     */
    public static void onPlay(JSONObject params, String callbackId) {
        // 免费集数
        List freeSets = (List) params.getOrDefault("freeSets",null);
        if(freeSets!=null && freeSets.size()>0) {
            for (int i = 0; i < freeSets.size(); i++) {
                int index = (int)freeSets.get(i);
                if (mfreeSets!=null && !mfreeSets.contains(index)) {
                    mfreeSets.add(index);
                }
            }
        }

        if(mCallback != null) {
            mCallback.onDramaRewardArrived();
            mCallback = null;
        }
        JSONObject result = new JSONObject();
        result.put("code",0);
        result.put("msg","onPlay");
        // This replies to the listener named in this call, not to callbackString.
        SJActivity.callBack(callbackId, result);
    }

    /**
     * Reached from the back button, the widget's top-left tips click and a failed ad SDK start.
     */
    public static void closeVC(){
        isOpening = false;
        // Reported before callbackString is cleared; callback() sends nothing once it is null. dismiss()
        // needs mFragment non-null, so closeVC must not run twice.
        callback(0,"IDPDramaListener","onDPClose",null,"");
        mFragment.dismiss();
        if (callbackString != null) {
            callbackString = null;
        }
        if (mFragment != null) {
            mFragment = null;
        }
    }


    /**
     * Clearing isRunningAd lets the next instance's initUI build a widget. DuanJuTool's reference
     * is dropped, the web view removed, this fragment removed without a state check, and the
     * widget destroyed once.
     */
    public void finish() {
        isRunningAd = false;
        DuanJuTool.mAdMediaFragment = null;
        SJWebViewManager.rmWebView();
        FragmentManager fragmentManager = this.getFragmentManager(); // 如果你从Activity中调用这个方法，可以使用getSupportFragmentManager
        if (fragmentManager != null) {
            // 移除当前Fragment
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
        if(mIDPWidget!=null) {
            mIDPWidget.destroy();
            mIDPWidget = null;
        }
    }


    /**
     * Sends code, type, func, data and msg as one JSON object to callbackString; when that is
     * null, as after closeVC, nothing is sent.
     */
    private static void callback(int code,String type, String func, Map<String,Object> params, String msg){
        if(callbackString!=null) {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("type", type);
            o.put("func", func);
            o.put("data", params);
            o.put("msg", msg);
            SJActivity.callBack(callbackString, o);
        }
    }


}
