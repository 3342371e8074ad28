/*
 * Plays a list of video episodes full screen inside a dialog, one per vertical ViewPager2 page,
 * with overlay buttons, a seek bar and optional banner or feed ads, and reports events to a host
 * through SJActivity.callBack. newInstance stores the options and callback id in static fields,
 * onCreate records the activity and the instance, and onCreateView builds the overlay and calls
 * initUI to configure the pager. When a page settles, the page-change callback decides whether to
 * start playback (setVideoPlayer), show a feed ad first, or leave the episode locked and request
 * an ad. The static entry points (onPlay, resumePlay, pausePlay, upadateFreeSets and others) act
 * on the static views and on mFragment, so they need a created view and must not run after close,
 * which nulls callbackString and mFragment.
 */
package com.mitario.duanjumodule.video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mitario.duanjumodule.DuanJuTool;
import com.mitario.duanjumodule.SJBannerAd;
import com.mitario.duanjumodule.SJDialogFragment;
import com.mitario.duanjumodule.SJFeedAd;
import com.mitario.duanjumodule.SJShareDialog;
import com.mitario.duanjumodule.SJWebViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views, options and flags are kept in static fields, so the static methods below work on
 * whichever instance last ran onCreate and onCreateView.
 */
public class MYMediaFragment extends DialogFragment {

    /**
     * One-based episode numbers that play without unlocking; initUI defaults it to [1, 2, 3], and
     * its size plus one is the adapter's page count.
     */
    private static JSONArray mfreeSets;
    /**
     * One-based episode numbers at which a feed ad is shown before playback; an entry is removed
     * once its ad is shown, so each slot fires at most once.
     */
    public static JSONArray feed_ad_indexs;
    /**
     * Zero-based page index of the current episode; every report to the host sends mIndex + 1.
     */
    public static int mIndex;
    /**
     * Read by togglePlay and by the delayed auto-hide runnables; it decides whether a tap pauses
     * or resumes and whether overlay controls are hidden after five seconds.
     */
    public static boolean isPlaying;
    /**
     * Gates updateProgressBar; set true in initUI and false in close and onDestroy.
     */
    public static boolean isOpening;
    private static boolean isCollect;
    /**
     * Options passed to newInstance and read everywhere with getOrDefault, so a missing key falls
     * back to the default given at each call site (for example total 80).
     */
    public static JSONObject myOptions;
    /**
     * Callback id for host events; callback() sends nothing while it is null, and close sets it to
     * null.
     */
    public static String callbackString;
    private static Button backButton, shareButton, collectButton;
    private static Button jiesuoButton;
    /**
     * Host activity, set in onCreate; onCreateDialog, getDisplaySize and the dialog-opening click
     * handlers depend on it.
     */
    private static Activity mContext;
    private static RelativeLayout contentView;
    private static SeekBar seekBar;
    private static TextView titleLabel, introduceTextView;
    private static SJCustomButton jujiButton;
    private static FrameLayout bannerView;
    private static VideoViewPagerAdapter mVideoViewPagerAdapter;
    private static ImageView bgImgView;
    public static ImageView feed_adbgView;
    public static ImageView suspendImgView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * loads this class.
     */
    private static Handler progressHandler = new Handler();
    private static boolean hasBannerAd = false;
    /**
     * True while the user drags the seek bar; updateProgressBar skips its update then so the thumb
     * doesn't jump back under the finger.
     */
    private static boolean isDragSeekBar = false;
    /**
     * Built in onCreateView; it calls updateProgressBar, which reposts this same runnable, forming
     * the progress loop.
     */
    private static Runnable updateProgressAction;
    /**
     * Ensures the settle logic in onPageScrolled runs once per selected page; onPageSelected
     * clears it.
     */
    private boolean isSeted = false;
    /**
     * Toggled by the expand button in the no-banner layout; true means the side buttons, title and
     * introduction are hidden.
     */
    private boolean isExpanded = false;
    public static ProgressBar progress_hub;
    /**
     * Holds the eight-second feed-ad timeout; drawAdResumePlay and onDestroy remove its pending
     * runnable.
     */
    public static Handler feedAdHandler;

    /**
     * Instance used by the static methods for resources, display size and the pager; set in
     * onCreate, cleared in close.
     */
    private static MYMediaFragment mFragment;
    private ViewPager2 mViewPager2;

    /**
     * Episode-list dialog; while non-null, the episode button does nothing, and nothing in this
     * class sets it back to null.
     */
    public static SJDialogFragment sjDialogFragment = null;
    public static SJShareDialog sjShareDialog = null;
    /**
     * contentView is assigned in onCreateView, so the web view can only be attached to this screen
     * once the view exists; the result is whatever SJWebViewManager.addWebView returns.
     */
    public static JSONObject addWebView(Activity context, JSONObject dataObject, String callbackId) {
        return  SJWebViewManager.addWebView(false, context, contentView, dataObject, callbackId);
    }

    /**
     * Loads a banner into bannerView, which onCreateView only assigns when the banner option is
     * enabled.
     */
    public static void loadBannerAd(JSONObject options, String callbackId) {
        SJBannerAd.showBannerAd(SJActivity.getCurrentContext(),options,callbackId,bannerView);
    }

    /**
     * Does the same as loadBannerAd: both hand bannerView to SJBannerAd.showBannerAd.
     */
    public static void showBannerAd(JSONObject options, String callbackId) {
        SJBannerAd.showBannerAd(SJActivity.getCurrentContext(),options,callbackId,bannerView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity and instance are stored before onCreateDialog runs, because that method
        // builds the dialog from mContext.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mFragment = this;
        //固定使用设备稳定的屏幕密度
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && res.getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overwrites the "android:support:fragments" entry with null in this fragment's saved
        // bundle, so no fragment state is saved under that key.
        outState.putParcelable("android:support:fragments", null);
    }

    /**
     * Options and callback id go into static fields, not the arguments bundle, which stays empty;
     * a fragment recreated by the system reads whatever the statics hold at that moment.
     */
    public static MYMediaFragment newInstance(JSONObject options,String callbackId) {
        MYMediaFragment fragment = new MYMediaFragment();
        myOptions = options;
        callbackString = callbackId;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setFullscreen(boolean visibility, boolean immersive, Dialog dialog) {
        // Layout flags let content draw behind the bars; visibility false also hides the status
        // bar and immersive false hides the navigation bar. onCreateDialog passes true, true, so
        // both bars stay visible over the content.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!visibility) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!immersive) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        // Bars are made transparent so the video shows through them.
        setNavigationStatusColor(Color.TRANSPARENT, dialog);
    }

    public void setNavigationStatusColor(int navigationColor, Dialog dialog) {
        Window window = dialog.getWindow();  // 修改导航栏
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the two color setters below to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(navigationColor);
        window.setStatusBarColor(navigationColor);
    }
    /**
     * Acts on the activity window, not the dialog, and replaces its flags rather than adding to
     * them; dark true requests dark status-bar icons.
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A translucent, title-less theme gives a full-window dialog over the activity.
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);  //当设置为true时，用户可以通过返回键取消dialog
        dialog.setCanceledOnTouchOutside(false);  //当设置为fasle时，用户不能通过触摸dialog以外部分区域取消dialog
        setFullscreen(true, true, dialog); //实现全屏
        setAndroidNativeLightStatusBar(mContext, true);
        //监听Back按键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On release of BACK, if SJWebViewManager.canBack() returns true the key is
                // consumed; otherwise returning false leaves the key to the dialog, which is
                // cancelable.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (SJWebViewManager.canBack()){
                        return true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateDialog, so a dialog with a window means the fragment is shown as a
        // dialog: playback resumes; otherwise the pause icon appears and playback pauses.
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        boolean isShow = dialog != null && dialog.getWindow() != null;
        if (isShow) {
            onFragmentVisible = true;
            VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).resumePlay();

        } else {
            onFragmentVisible = false;
            suspendImgView.setVisibility(View.VISIBLE);
            VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).pausePlay();
        }
    }


    /**
     * Set in onActivityCreated; setVideoPlayer only starts playback or asks for an unlock ad when
     * it is true, and onPlay only reports onDPVideoPlay itself when it is false.
     */
    private boolean onFragmentVisible;

    /**
     * Returns the default display size in pixels; every margin and size below is a fraction of
     * this size.
     */
    public Point getDisplaySize() {
        WindowManager wm = mContext.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds every overlay control in code on top of the inflated layout; the order matters
        // because initUI sets mIndex, which the back button text and episode button text read.
        FrameLayout rootView = (FrameLayout)inflater.inflate(R.layout.fragment_media, container, false);
        JSONObject bannerOptions = (JSONObject) myOptions.getOrDefault("banner",null);
        hasBannerAd = false;
        // The banner layout is used only when options.banner.open_banner is 1; any other value, or
        // no banner object, selects the expand-button layout.
        if (bannerOptions != null && (int)bannerOptions.getOrDefault("open_banner",0) == 1) {
            hasBannerAd = true;
        }
        Point displaySize = getDisplaySize();
        progress_hub = rootView.findViewById(R.id.progress_hub);
        bgImgView = rootView.findViewById(R.id.bg_image_view);
        feed_adbgView = rootView.findViewById(R.id.feed_adbgView);
        ImageView bgView = rootView.findViewById(R.id.bg_view);
        String coverImageUrl = (String)myOptions.getOrDefault("cover_image","");
        // The cover image is loaded into two views: bgImgView is hidden when an episode starts,
        // bgView stays behind.
        Glide.with(this).load(coverImageUrl).into(bgImgView);
        Glide.with(this).load(coverImageUrl).into(bgView);

        suspendImgView = rootView.findViewById(R.id.suspend_image_view);

        jiesuoButton = rootView.findViewById(R.id.jiesuo_button);
        jiesuoButton.setVisibility(View.VISIBLE);
        // Sends a fixed unlock request to the "jsCallback" id through SJActivity.callBack
        // directly, so it is not gated on callbackString like callback().
        jiesuoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject dataObject = new JSONObject();
                dataObject.put("open_lock","3");

                JSONObject msg = new JSONObject();
                msg.put("type","seeAD");
                msg.put("data",dataObject);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status",true);
                jsonObject.put("msg",msg);

                SJActivity.callBack("jsCallback",jsonObject);
            }
        });
        // Orange rounded background for the unlock button with a 20 px transparent stroke; the
        // minimum size is 400 by 200 px.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(20, Color.TRANSPARENT);
        drawable.setColor(0xffff7816);
        drawable.setCornerRadius(30F);
        jiesuoButton.setBackground(drawable);
        jiesuoButton.setTextColor(Color.WHITE);
        jiesuoButton.setMinimumWidth(400);
        jiesuoButton.setMinimumHeight(200);
        jiesuoButton.setTextSize(18);
        // Configures the pager and sets mIndex before the back button reads it below.
        initUI(rootView);

        backButton = rootView.findViewById(R.id.backButton);
        backButton.setTextSize(14);
        backButton.setTextColor(Color.WHITE);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        // With a banner the back button also shows the episode label built from mIndex + 1;
        // without one it keeps the layout's text.
        if (hasBannerAd) {
            String show_text = "第" + String.valueOf(mIndex + 1) + "集";
            backButton.setText(show_text);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
        // icon draws with empty bounds.
        Drawable drawable_left = getResources().getDrawable(R.drawable.sj_back);
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
        backButton.setCompoundDrawables(drawable_left, null, null, null);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins scale with the screen: on a 1080 by 2048 px display, topMargin = 2048 ×
        // 0.048828125 = 100 and leftMargin = 1080 × 0.027777778 = 30.
        backLp.topMargin = (int)(displaySize.y * 0.048828125F);
        backLp.leftMargin = (int)(displaySize.x * 0.027777778F);
        backButton.setLayoutParams(backLp);

        shareButton = rootView.findViewById(R.id.shareButton);
        shareButton.setVisibility(View.VISIBLE);
        // Text size is set in raw pixels from the width, for example 1080 × 0.037037037 = 40 px.
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(displaySize.x * 0.037037037F));
        shareButton.setTextColor(Color.WHITE);
        shareButton.setBackgroundColor(Color.TRANSPARENT);

        Drawable shareBtnImg = getResources().getDrawable(R.mipmap.share_friend);
        int share_img_w = (int)(displaySize.x * 0.12037037F);
        shareBtnImg.setBounds(0, 0, share_img_w, share_img_w);
        shareButton.setCompoundDrawables(null, shareBtnImg, null, null);
        FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams((int)(displaySize.x * 0.1574074F),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        shareLp.rightMargin = (int)(displaySize.x * 0.027777778F);
        // The banner occupies the bottom, so the button sits lower in that case: on a 2048 px tall
        // display the bottom margin is 170 px with a banner and 200 px without.
        if (hasBannerAd) {
            shareLp.bottomMargin = (int)(displaySize.y * 0.08300781F);
        } else {
            shareLp.bottomMargin = (int)(displaySize.y * 0.09765625F);
        }
        shareLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        shareButton.setLayoutParams(shareLp);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new share dialog on every tap, replacing sjShareDialog;
                // commitAllowingStateLoss avoids an exception if the activity state is already
                // saved.
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                sjShareDialog = SJShareDialog.newInstance(new JSONObject(),callbackString);
                sjShareDialog.isAdObj = false;
                transaction.add(sjShareDialog,"SJDialogFragment");
                transaction.commitAllowingStateLoss();
            }
        });

        // Initial favorite state comes from the options; collectClick later writes the toggled
        // value back into myOptions.
        isCollect = (boolean)myOptions.getOrDefault("isCollect",false);
        collectButton = rootView.findViewById(R.id.collectButton);
        collectButton.setVisibility(View.VISIBLE);
        collectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(displaySize.x * 0.037037037F));
        collectButton.setTextColor(Color.WHITE);
        collectButton.setBackgroundColor(Color.TRANSPARENT);

        collectButton.setText(isCollect ? "已收藏" : "收藏");

        Drawable collectImg = isCollect ? getResources().getDrawable(R.mipmap.playable_collect_click) : getResources().getDrawable(R.mipmap.playable_collect);
        int collect_img_w = (int)(displaySize.x * 0.12037037F);

        collectImg.setBounds(0, 0, collect_img_w, collect_img_w);
        collectButton.setCompoundDrawables(null, collectImg, null, null);
        FrameLayout.LayoutParams collectLp = new FrameLayout.LayoutParams((int)(displaySize.x * 0.1574074F),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        collectLp.rightMargin = (int)(displaySize.x * 0.027777778F);
        // Same scaling as the share button: on a 2048 px tall display, 380 px with a banner and
        // 430 px without.
        if (hasBannerAd) {
            collectLp.bottomMargin = (int)(displaySize.y * 0.18554688F);
        } else {
            collectLp.bottomMargin = (int)(displaySize.y * 0.20996094F);
        }
        collectLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        collectButton.setLayoutParams(collectLp);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectClick();
            }
        });
        // Single-line title; titleLabel keeps a static reference so the auto-hide and toggle code
        // can reach it.
        TextView label = rootView.findViewById(R.id.label);
        label.setText((String)myOptions.getOrDefault("title",""));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(displaySize.x * 0.055555556F));

        label.setMaxLines(1);
        label.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams bottomLabelLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // On a 2048 px tall display the title sits 150 px above the bottom, above the introduction
        // at 40 px.
        bottomLabelLP.bottomMargin = (int)(displaySize.y * 0.07324219F);
        bottomLabelLP.leftMargin = (int)(displaySize.x * 0.027777778F);
        bottomLabelLP.rightMargin = (int)(displaySize.x * 0.16666667F);
        bottomLabelLP.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        label.setLayoutParams(bottomLabelLP);
        titleLabel = label;

        introduceTextView = rootView.findViewById(R.id.introduce);
        String introduceContent = (String)myOptions.getOrDefault("introduce","");
        introduceTextView.setText(introduceContent);
        introduceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(displaySize.x * 0.035185184F));
        introduceTextView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams introduceLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        introduceLp.bottomMargin = (int)(displaySize.y * 0.01953125F);
        introduceLp.leftMargin = (int)(displaySize.x * 0.027777778F);
        introduceLp.rightMargin = (int)(displaySize.x * 0.32407406F);
        introduceLp.gravity = Gravity.BOTTOM;
        introduceTextView.setLayoutParams(introduceLp);

        // The first progress update runs 100 ms after view creation; updateProgressBar then keeps
        // reposting the runnable every 500 ms.
        updateProgressAction = new Runnable() {
            @Override
            public void run() {
                updateProgressBar();
            }
        };

        progressHandler.postDelayed(updateProgressAction,100);

        FrameLayout bottomView = rootView.findViewById(R.id.bootmView);
        // Banner layout: uses the layout's episode button as a fixed pill at the bottom right and
        // loads the banner with the "openDramaDetailVC" id.
        if (hasBannerAd) {
            jujiButton = rootView.findViewById(R.id.xuanjiButton);
            jujiButton.setVisibility(View.VISIBLE);
            jujiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(displaySize.x * 0.046296295F));
            jujiButton.setTextColor(Color.WHITE);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setUseLevel(false);
            gradientDrawable.setBounds(0,0,0,0);
            gradientDrawable.setColor(0x4DFFFFFF);
            // On a 2048 px tall display the corner radius is 55 px and the button is 110 px high.
            gradientDrawable.setCornerRadius((int)(displaySize.y * 0.026855469F));
            jujiButton.setBackground(gradientDrawable);

            FrameLayout.LayoutParams bottomBtnLP = new FrameLayout.LayoutParams((int)(displaySize.x * 0.22222222F),(int)(displaySize.y * 0.053710938F));
            bottomBtnLP.rightMargin = (int)(displaySize.x * 0.027777778F);
            bottomBtnLP.bottomMargin = (int)(displaySize.y * 0.024414062F);
            bottomBtnLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            jujiButton.setLayoutParams(bottomBtnLP);

            bannerView = rootView.findViewById(R.id.banner_ad);
            JSONObject options = (JSONObject) myOptions.getOrDefault("banner",new JSONObject());
            SJBannerAd.showBannerAd(SJActivity.getCurrentContext(), options, "openDramaDetailVC", bannerView);
        } else {
            ImageView bottomBgView = rootView.findViewById(R.id.bootmBGView);
            bottomBgView.setVisibility(View.INVISIBLE);
            jujiButton = new SJCustomButton(getContext());


            FrameLayout.LayoutParams episodeButtonLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,90);
            episodeButtonLp.bottomMargin = (int)(displaySize.y * 0.0146484375F);
            episodeButtonLp.leftMargin = (int)(displaySize.x * 0.027777778F);
            episodeButtonLp.rightMargin = (int)(displaySize.x * 0.18518518F);
            episodeButtonLp.gravity = Gravity.BOTTOM;
            jujiButton.setLayoutParams(episodeButtonLp);
            jujiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(displaySize.x * 0.046296295F));
            jujiButton.setTextColor(Color.WHITE);
            jujiButton.setBackgroundResource(R.drawable.button_rounded_corner);
            // For mIndex 0 and total 80 the text is "第1集|总80集"; total falls back to 80 when
            // absent.
            String juji_show_text = "第" + String.valueOf(mIndex + 1) + "集|总" + myOptions.getOrDefault("total",80) + "集";

            jujiButton.setTexts(juji_show_text,">选集<",(int)(displaySize.x * 0.041666668F));
            bottomView.addView(jujiButton);
            FrameLayout expandButton = new FrameLayout(getContext());
            FrameLayout.LayoutParams expandButtonLp = new FrameLayout.LayoutParams(90,90);
            expandButtonLp.bottomMargin = (int)(displaySize.y * 0.0073242188F);
            expandButtonLp.rightMargin = (int)(displaySize.x * 0.046296295F);
            expandButtonLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            expandButton.setLayoutParams(expandButtonLp);
            expandButton.setBackgroundResource(R.drawable.button_rounded_corner);
            bottomView.addView(expandButton);
            ImageView expandImage = new ImageView(getContext());

            expandImage.setImageResource(R.mipmap.playable_expand);
            expandButton.addView(expandImage);


            // Each tap flips isExpanded and swaps the icon; expanded hides share, favorite, title
            // and introduction, collapsed shows them again.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isExpanded = !isExpanded;
                    if (isExpanded) {
                        expandImage.setImageResource(R.mipmap.playable_expand_collect);
                        shareButton.setVisibility(View.INVISIBLE);
                        collectButton.setVisibility(View.INVISIBLE);


                        label.setVisibility(View.INVISIBLE);
                        introduceTextView.setVisibility(View.INVISIBLE);
                    } else {
                        expandImage.setImageResource(R.mipmap.playable_expand);
                        shareButton.setVisibility(View.VISIBLE);
                        collectButton.setVisibility(View.VISIBLE);

                        label.setVisibility(View.VISIBLE);
                        introduceTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        jujiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap is ignored while sjDialogFragment is non-null.
                if (sjDialogFragment != null) {

                } else {
                    FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // The episode dialog gets the current one-based index, the free-episode list
                    // and the favorite flag from myOptions, which collectClick keeps up to date.
                    JSONObject opt = new JSONObject();
                    opt.put("total",myOptions.getOrDefault("total",80));
                    opt.put("title",myOptions.getOrDefault("title","title"));
                    opt.put("cover_image",myOptions.getOrDefault("cover_image",""));
                    opt.put("index",mIndex + 1);
                    opt.put("drama_id",myOptions.getOrDefault("drama_id",123));
                    opt.put("freeSets",mfreeSets);
                    opt.put("isAutoplay",(boolean)myOptions.getOrDefault("isAutoplay",true));
                    opt.put("isCollect",(boolean)myOptions.getOrDefault("isCollect",false));
                    sjDialogFragment = SJDialogFragment.newInstance(opt,callbackString);
                    sjDialogFragment.isAdObj = false;
                    transaction.add(sjDialogFragment,"SJDialogFragment");
                    transaction.commitAllowingStateLoss();
                }
            }
        });

        // Host page for an optional web view described by options.webView.
        contentView = rootView.findViewById(R.id.webRootView);
        JSONObject webView = (JSONObject)myOptions.getOrDefault("webView",null);
        if (webView != null) {
            addWebView((Activity)getContext(),webView,callbackString);
        }

        seekBar = rootView.findViewById(R.id.seekBar);
        // The max of 100 is a starting value only; updateProgressBar replaces it with the player
        // duration once that exceeds 1.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Doubles the bar's height while dragging and freezes the progress loop.
                animateSeekBarSize(seekBar, 2.0f); // 拖动时放大
                isDragSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                animateSeekBarSize(seekBar, 1.0f); // 恢复原始大小
                isDragSeekBar = false;
                // ==== 用户停止拖动，跳转到指定位置 ====
                VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).seekTo(seekBar.getProgress());
            }
        });
        // Five seconds after the view is built, the overlay is hidden if playback is running;
        // tapping the video (togglePlay) shows it again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    backButton.setText("");
                    shareButton.setVisibility(View.INVISIBLE);
                    collectButton.setVisibility(View.INVISIBLE);
                    label.setVisibility(View.INVISIBLE);
                    introduceTextView.setVisibility(View.INVISIBLE);
                    jujiButton.setVisibility(View.INVISIBLE);
                }
            }
        },5000);

        return rootView;
    }

    /**
     * Animates scaleY, the vertical scale, to the target over 300 ms.
     */
    private void animateSeekBarSize(SeekBar seekBar, float targetScale) {
        // 创建属性动画
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(seekBar, "scaleY", targetScale);
        scaleXAnimator.setDuration(300); // 动画持续时间 300 毫秒
        // 启动动画
        scaleXAnimator.start();
    }

    /**
     * Needs mFragment for the display size and resources, so it can only run while the fragment is
     * alive; the reply is sent with SJActivity.callBack in a flat shape with no data wrapper.
     */
    public static void collectClick() {
        isCollect = !isCollect;
        // Written back so the episode dialog opened later receives the current favorite state.
        myOptions.put("isCollect",isCollect);
        collectButton.setText(isCollect ? "已收藏" : "收藏");

        int collect_img_w = (int)(mFragment.getDisplaySize().x * 0.12037037F);
        Drawable collectImg = isCollect ? mFragment.getResources().getDrawable(R.mipmap.playable_collect_click) : mFragment.getResources().getDrawable(R.mipmap.playable_collect);
        collectImg.setBounds(0, 0, collect_img_w, collect_img_w);
        collectButton.setCompoundDrawables(null, collectImg, null, null);

        // Reports the new state with drama_id, which defaults to 0 here.
        if (callbackString != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",0);
            jsonObject.put("type","other");
            jsonObject.put("func","collect");
            jsonObject.put("isCollect",isCollect);
            jsonObject.put("drama_id",myOptions.getOrDefault("drama_id",0));
            SJActivity.callBack(callbackString,jsonObject);
        }
    }



//    onPlay：播放视频
//    resumePlay：恢复播放
//    pausePlay：暂停播放
//    upadateFreeSets：更新免费集数
//    upadateVideoUrls：更新视频链接
//    setCurrentDramaIndex:设置播放索引

    private void initUI(View rootView) {
        // The "index" option is one-based; the default 1 gives mIndex 0.
        mIndex = (int)myOptions.getOrDefault("index",1) - 1;
        isOpening = true;
        JSONArray freeSets = new JSONArray();
        freeSets.add(1); freeSets.add(2); freeSets.add(3);
        // Without a "freeSets" option, episodes 1 to 3 are free.
        mfreeSets = (JSONArray) myOptions.getOrDefault("freeSets",freeSets);

        int open_feed_ad = 0;
        JSONObject feed_ad_options = (JSONObject)myOptions.getOrDefault("feed_ad",null);
        feed_ad_indexs = new JSONArray();
        if (feed_ad_options != null) {
            open_feed_ad = (int)feed_ad_options.getOrDefault("open_feed_ad", 0);
            // Ad slots start at mIndex + step and repeat every step up to total: for index 1,
            // feed_ad_indexs 3 and total 10, step is 4 and the list is [4, 8], compared later with
            // position + 1, so ads come before episodes 4 and 8.
            int step = (int) feed_ad_options.getOrDefault("feed_ad_indexs", 3) + 1;
            int total = (int)myOptions.getOrDefault("total",80);
            for (int i = mIndex + step; i < total; i+= step) {
                feed_ad_indexs.add(i);
            }
        }

        /**
         * 一、获取 mViewPager2
         */
        mViewPager2 = rootView.findViewById(R.id.viewpager2);
        /**
         * 二、mViewPager2 设置内置适配器PagerAdapter
         */
        mVideoViewPagerAdapter = new VideoViewPagerAdapter(getActivity());
        // Adapter gets the ad slots, the feed-ad options, the URLs and a page count of
        // mfreeSets.size() + 1; with free episodes [1, 2, 3] there are four pages, and the fourth
        // (episode 4) takes the locked path.
        mVideoViewPagerAdapter.setFeedDatas(feed_ad_indexs);
        mVideoViewPagerAdapter.setDataOptions(feed_ad_options);
        mVideoViewPagerAdapter.open_feed_ad = open_feed_ad;
        List<String> urls = (List<String>)myOptions.getOrDefault("urls",null);
        mVideoViewPagerAdapter.setDataList(urls);
        mVideoViewPagerAdapter.setItemCount(mfreeSets.size() + 1);
        /**
         * 三、mViewPager2 设置显示性方向
         * 0 横滑  1 竖滑
         */
        mViewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        /**
         * 四、mViewPager2 设置适配器
         */
        mViewPager2.setAdapter(mVideoViewPagerAdapter);
        /**
         * 五、mViewPager2 设置滑动监听回调
         */

        int finalOpen_feed_ad = open_feed_ad;
        // The settle work runs in onPageScrolled once the current page is at rest with zero
        // offset, not in onPageSelected, which only records the index.
        mViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                Log.d("Video_Play_TAG"," on onPageScrolled ");
                if(mIndex == position&&positionOffset == 0&&positionOffsetPixels == 0) {
                    if (!isSeted) {
                        isSeted = true;
                        // Banner reload: nothing happens unless auto_reload is true; with a banner
                        // already shown it reloads only when reload_ad is also true; with no
                        // banner it loads one.
                        if (hasBannerAd) {
                            if (bannerView != null) {
                                JSONObject options = (JSONObject) myOptions.getOrDefault("banner",new JSONObject());
                                Boolean open_reload = (Boolean) options.getOrDefault("auto_reload", false);
                                if (open_reload) {
                                    if (SJBannerAd.isHasBannerAd) {
                                        open_reload = (Boolean) options.getOrDefault("reload_ad", false);
                                        if (open_reload) {
                                            SJBannerAd.showBannerAd(SJActivity.getCurrentContext(),options,"openDramaDetailVC",bannerView);
                                        }
                                    } else {
                                        SJBannerAd.showBannerAd(SJActivity.getCurrentContext(),options,"openDramaDetailVC",bannerView);
                                    }
                                }
                            }
                        } else {
                            String show_text = "第" + String.valueOf(position + 1) + "集|总" + myOptions.getOrDefault("total",80) + "集";
                            // Without a banner the episode button is relabeled for the settled
                            // page; the 0 passed as the third argument differs from the size used
                            // in onCreateView.
                            jujiButton.setTexts(show_text,">选集<",0);
                        }
                        VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).resumePlay();
                        // Finds the page's view by its Integer position tag; if none matches, the
                        // tap handler and player view are left as before, so mExoPlayerView keeps
                        // its previous value.
                        View child = mViewPager2.findViewWithTag(position);
                        if (child != null) {
                            Log.d("Video_Play_TAG", " on itemView ");

                            child.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    togglePlay();
                                }
                            });
                            mExoPlayerView = child.findViewById(R.id.video_view);

                            ViewPager2 subViewPager = child.findViewById(R.id.ad_viewpager);
                            // Any feed-ad pager and ad background are hidden before deciding what
                            // the page shows.
                            subViewPager.setVisibility(View.GONE);
                            feed_adbgView.setVisibility(View.GONE);
                        }
                        // An episode missing from mfreeSets is locked: playback stops, the cover
                        // shows, and setVideoPlayer requests an unlock ad instead of playing.
                        if (mfreeSets != null && !mfreeSets.contains(position + 1)) {
                            VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).stopPlay();
                            bgImgView.setVisibility(View.VISIBLE);
                            setVideoPlayer(position);
                        } else {
                            // A feed ad is shown at most once per slot, because the episode number
                            // is removed from the list here. The ad is skipped when
                            // SJFeedAd.loadState equals 2.
                            if (finalOpen_feed_ad == 1 && feed_ad_indexs.contains(position + 1) && SJFeedAd.loadState != 2) {
                                // The cast makes remove delete the value, not the element at that
                                // index; without it, for position 3 the element at index 4 would
                                // be removed.
                                feed_ad_indexs.remove((Integer)(position + 1));
                                isPlaying = false;
                                progress_hub.setVisibility(View.VISIBLE);
                                Log.d("Video_Play_TAG", " on drawAd ");
                                if (child != null) {
                                    ViewPager2 subViewPager = child.findViewById(R.id.ad_viewpager);
                                    subViewPager.setVisibility(View.VISIBLE);
                                    feed_adbgView.setVisibility(View.VISIBLE);
                                }
                                // Swiping is disabled and playback stopped while the ad loads; if
                                // nothing ends the wait within 8000 ms, a render failure with code
                                // -1 is reported and drawAdResumePlay resumes the episode.
                                mViewPager2.setUserInputEnabled(false);
                                VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).stopPlay();
                                feedAdHandler = new Handler();
                                feedAdHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject dataObj = new JSONObject();
                                        dataObj.put("code", -1);
                                        dataObj.put("msg", "广告超时");
                                        callback(0, "feedAd", "onRenderFail", dataObj, "");
                                        drawAdResumePlay();
                                    }
                                },8000);
                            } else {
                                // Free episode with no pending ad: show the cover and start it.
                                bgImgView.setVisibility(View.VISIBLE);
                                setVideoPlayer(position);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Records the new page and re-arms the settle logic in onPageScrolled.
                mIndex = position;
                isSeted = false;
                Log.d("Video_Play_TAG", " on pageselected = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                Log.d("Video_Play_TAG", " on onPageScrollStateChanged = " + state);
            }
        });
        // Jumps to the starting episode without animation; the settle logic then runs through
        // onPageScrolled.
        setCurrentItem(mIndex);
    }

    public void setCurrentItem(int position) {
        Log.d("Video_Play_TAG", " on setCurrentItem = " + position);
        // Positions at or past total are ignored: with total 80, position 80 after the last
        // episode ends leaves the pager where it is.
        if (position >= (int)myOptions.getOrDefault("total",80)) {
            return;
        }
        mIndex = position;
        mViewPager2.setCurrentItem(position,false);
    }

    /**
     * Player view of the last settled page, set in onPageScrolled and handed to each new
     * VideoPlayTask.
     */
    private StyledPlayerView mExoPlayerView;
    private void setVideoPlayer(int position) {

        // Binds the current player view and the URL for this position as the play task, then
        // decides what to do only if the dialog is visible.
        VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).setCurVideoPlayTask(new VideoPlayTask(mExoPlayerView, mVideoViewPagerAdapter.getUrlByPos(position)));
        isPlaying = false;
        if (onFragmentVisible) {
            isPlaying = true;
            // Locked episode: the host is asked to show an ad through showAdIfNeeded and
            // SJWebViewManager.isShowAd is set; playback is not started.
            if (mfreeSets != null && !mfreeSets.contains(position + 1)) {
                Map<String, Object> data = new HashMap<>();
                data.put("index", mIndex + 1);
                data.put("total", myOptions.getOrDefault("total", 80));
                data.put("drama_id", myOptions.getOrDefault("drama_id", 123));

                callback(0, "myVideo", "showAdIfNeeded", data, "");
                SJWebViewManager.isShowAd = true;
            } else {
                if (hasBannerAd) {
                    String show_text = "第" + String.valueOf(mIndex + 1) + "集";
                    backButton.setText(show_text);
                }
                // Free episode: cover, unlock button and pause icon are hidden before playback
                // starts and a player listener is added.
                bgImgView.setVisibility(View.GONE);
                jiesuoButton.setVisibility(View.GONE);
                suspendImgView.setVisibility(View.INVISIBLE);
                VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).startPlay();
                VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).addListener(getPlayerListener());

                Map<String, Object> data = new HashMap<>();
                data.put("index", mIndex + 1);
                data.put("total", myOptions.getOrDefault("total", 80));
                data.put("drama_id", myOptions.getOrDefault("drama_id", 123));
                // The duration is reported divided by 1000, so a 90 000 value becomes 90.
                data.put("video_duration",VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).getDuration() / 1000);
                callback(0, "myVideo", "onDPVideoPlay", data, "");
                SJWebViewManager.isShowAd = false;
                isPlaying = true;
                progress_hub.setVisibility(View.GONE);
                Handler handler = new Handler();
                // Overlay auto-hide after five seconds, skipped if playback has been paused by
                // then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying) {
                            backButton.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            collectButton.setVisibility(View.INVISIBLE);
                            titleLabel.setVisibility(View.INVISIBLE);
                            introduceTextView.setVisibility(View.INVISIBLE);
                            jujiButton.setVisibility(View.INVISIBLE);
                        }
                    }
                },5000);
            }
        }
    }


    /**
     * isPlaying is flipped only at the end, so the branch taken reflects the state before the tap:
     * pause and show every control, or resume and schedule the five-second auto-hide.
     */
    private void togglePlay() {
        if (isPlaying) {
            suspendImgView.setVisibility(View.VISIBLE);
            VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).pausePlay();
            shareButton.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.VISIBLE);
            introduceTextView.setVisibility(View.VISIBLE);
            jujiButton.setVisibility(View.VISIBLE);
            if (hasBannerAd) {
                String show_text = "第" + String.valueOf(mIndex + 1) + "集";
                backButton.setText(show_text);
            }
        } else {
            suspendImgView.setVisibility(View.INVISIBLE);
            VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).resumePlay();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlaying) {
                        backButton.setText("");
                        shareButton.setVisibility(View.INVISIBLE);
                        collectButton.setVisibility(View.INVISIBLE);
                        titleLabel.setVisibility(View.INVISIBLE);
                        introduceTextView.setVisibility(View.INVISIBLE);
                        jujiButton.setVisibility(View.INVISIBLE);
                    }
                }
            },5000);
        }
        isPlaying = !isPlaying;
    }



    @Override
    public void onResume() {
        super.onResume();

        // Keeps the screen on while the fragment is resumed; onPause clears the flag.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("Video_Play_TAG"," video fragment Resume ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Video_Play_TAG"," video fragment Pause ");
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Ends a feed-ad wait from either the timeout or the host.
     */
    public static void drawAdResumePlay() {
        // Playback resumes once: the pending feed-ad timeout is dropped.
        if (feedAdHandler != null) {
            feedAdHandler.removeCallbacksAndMessages(null);
        }
        // Only restarts the episode and re-enables swiping when it isn't already playing, so a
        // second call after playback began has no effect on the pager.
        if (!isPlaying) {
            mFragment.setVideoPlayer(mIndex);
            mFragment.mViewPager2.setUserInputEnabled(true);
            feed_adbgView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a one-based episode number: index 5 selects page 4, subject to the total limit in
     * setCurrentItem.
     */
    public static void setCurrentDramaIndex(int index) {
        mFragment.setCurrentItem(index - 1);
        feed_adbgView.setVisibility(View.GONE);
        mFragment.mViewPager2.setUserInputEnabled(true);
    }

    /**
     * Forwards the share type to the host as a shareClick event.
     */
    public static void shareClick(String type) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        callback(0, "myVideo", "shareClick", data, "");
    }

    /**
     * Replaces the contents of mfreeSets in place; a null or empty list leaves it empty, and the
     * page count becomes size plus one, for example six pages for episodes 1 to 5.
     */
    public static void upadateFreeSets(List<Integer> freeSets) {
        if (mfreeSets != null) {
            mfreeSets.clear();
            if (freeSets != null && freeSets.size() > 0) {
                for (int i = 0; i < freeSets.size(); i++) {
                    int set = freeSets.get(i);
                    mfreeSets.add(set);
                }
            }
        }
        mVideoViewPagerAdapter.setItemCount(mfreeSets.size() + 1);
    }

    /**
     * A missing "urls" entry keeps the current list; the reply goes to the given callbackId with
     * code 0 and echoes the urls value, null included.
     */
    public static void upadateVideoUrls(JSONObject options, String callbackId) {
        List<String> urls = (List<String>)options.getOrDefault("urls",null);
        if (urls != null) {
            mVideoViewPagerAdapter.updateDataList(urls);
        }

        JSONObject dataObject = new JSONObject();
        dataObject.put("code",0);
        dataObject.put("msg","upadateVideoUrls");
        dataObject.put("urls",urls);
        SJActivity.callBack(callbackId,dataObject);
    }

    /**
     * Shows the unlock button again so the user can retry; the code argument is not read.
     */
    public static void webViewError(int code) {
        jiesuoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes playback, hides the pause icon and reports resumePlay with the current one-based
     * index.
     */
    public static void resumePlay(JSONObject options, String callbackId) {
        isPlaying = true;
        suspendImgView.setVisibility(View.INVISIBLE);
        VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).resumePlay();


        Map<String, Object> data = new HashMap<>();
        data.put("index", mIndex + 1);
        data.put("total", myOptions.getOrDefault("total", 80));
        data.put("drama_id", myOptions.getOrDefault("drama_id", 123));
        callback(0, "myVideo", "resumePlay", data, "");
    }

    /**
     * Pauses playback, shows the pause icon and reports pausePlay with the current one-based
     * index.
     */
    public static void pausePlay(JSONObject options, String callbackId) {
        isPlaying = false;
        suspendImgView.setVisibility(View.VISIBLE);
        VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).pausePlay();


        Map<String, Object> data = new HashMap<>();
        data.put("index", mIndex + 1);
        data.put("total", myOptions.getOrDefault("total", 80));
        data.put("drama_id", myOptions.getOrDefault("drama_id", 123));
        callback(0, "myVideo", "pausePlay", data, "");
    }


    /**
     * Runs setVideoPlayer again for the current page.
     */
    public static void test() {
        mFragment.setVideoPlayer(mIndex);
    }

    /**
     * Called after an unlock: merges the given free episodes without duplicates and adds the
     * current one, so setVideoPlayer takes the free path.
     */
    public static void onPlay(JSONObject options, String callbackId) {
        feed_adbgView.setVisibility(View.GONE);
        List<Integer> freeSets = (List<Integer>)options.getOrDefault("freeSets",null);
        Log.d("onPlay",options.toString());
        if (freeSets != null && freeSets.size() > 0) {
            for (int i = 0; i < freeSets.size(); i++) {
                int set = freeSets.get(i);
                if (mfreeSets != null && !mfreeSets.contains(set)) {
                    mfreeSets.add(set);
                }
            }
        }
        // For mfreeSets [1, 2, 3] and mIndex 3, episode 4 is added and the page count becomes 5.
        if (mfreeSets != null && !mfreeSets.contains(mIndex+ 1)) {
            mfreeSets.add(mIndex + 1);
        }
        mVideoViewPagerAdapter.setItemCount(mfreeSets.size() + 1);
        mFragment.setVideoPlayer(mIndex);
        mVideoViewPagerAdapter.setItemCount(mfreeSets.size() + 1);

        JSONObject dataObject = new JSONObject();
        dataObject.put("code", 0);
        dataObject.put("msg", "onPlay");
        // Confirms to the given callbackId before playback state is reported through
        // callbackString.
        SJActivity.callBack(callbackId, dataObject);

        bgImgView.setVisibility(View.GONE);
        jiesuoButton.setVisibility(View.GONE);
        suspendImgView.setVisibility(View.INVISIBLE);
        Map<String, Object> data = new HashMap<>();
        data.put("index", mIndex + 1);
        data.put("total", myOptions.getOrDefault("total", 80));
        data.put("drama_id", myOptions.getOrDefault("drama_id", 123));
        // While the dialog is visible, setVideoPlayer has already reported the play.
        if (!mFragment.onFragmentVisible) {
            callback(0, "myVideo", "onDPVideoPlay", data, "");
        }
        isPlaying = true;
        SJWebViewManager.isShowAd = false;
        progress_hub.setVisibility(View.GONE);
        if (hasBannerAd) {
            String show_text = "第" + String.valueOf(mIndex + 1) + "集";
            backButton.setText(show_text);
        }
        // Same five-second overlay auto-hide as after a normal start.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    backButton.setText("");
                    shareButton.setVisibility(View.INVISIBLE);
                    collectButton.setVisibility(View.INVISIBLE);
                    titleLabel.setVisibility(View.INVISIBLE);
                    introduceTextView.setVisibility(View.INVISIBLE);
                    jujiButton.setVisibility(View.INVISIBLE);
                }
            }
        },5000);

    }

    /**
     * Runs on progressHandler: when the screen is open, the seek bar exists and no drag is in
     * progress, the max becomes the duration (values of 0 or 1 keep the previous max) and the
     * progress the current position, both cast to int.
     */
    private static void updateProgressBar() {
        // 在拖动状态下不更新进度条
        if (isOpening) {
            if (seekBar != null) {
                if (isDragSeekBar) {

                } else {
                    long duration = VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).getDuration();
                    long currentPosition = VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).getCurrentPosition();
                    // 设置进度条的最大值为视频时长
                    if (duration > 1) {
                        seekBar.setMax((int) duration);
                    }

                    // 更新进度条进度
                    seekBar.setProgress((int) currentPosition);
                }
            }
        }
        // Reposts itself whatever the state above, so the loop only stops through endWatchProgress
        // or onDestroy.
        progressHandler.postDelayed(updateProgressAction, 500); // 每500毫秒更新一次
    }

    public static void endWatchProgress() {
        // Drops the pending progress update, ending the loop until updateProgressBar is called
        // again.
        progressHandler.removeCallbacks(updateProgressAction);
    }

    //---->Player Listener
    private static Player.Listener getPlayerListener() {
        // A new listener object is built on each call; setVideoPlayer adds one each time it starts
        // a free episode.
        return new Player.Listener() {

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
                System.out.println("onPlayWhenReadyChanged");
                // Its second argument is compared with STATE_READY, which resets the bar to 0, and
                // STATE_ENDED, which reports completion and advances a page.
                switch (playbackState) {
                    case Player.STATE_READY:
                        System.out.println("STATE_READY");
                        if (playWhenReady) {
                            System.out.println("STATE_READY-playWhenReady");
                        }
                        seekBar.setProgress(0);
                        break;
                    case Player.STATE_ENDED:
                        Map<String, Object> data = new HashMap<>();
                        data.put("index", mIndex + 1);
                        data.put("total", myOptions.getOrDefault("total", 80));
                        data.put("drama_id", myOptions.getOrDefault("drama_id", 123));
                        data.put("video_duration",VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).getDuration() / 1000);
                        callback(0, "myVideo", "onDPVideoCompletion", data, "");
                        // Moves to the next page after completion; setCurrentItem ignores it past
                        // the last episode.
                        mFragment.setCurrentItem(mIndex + 1);
                        break;
                }
            }
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                System.out.println("onPlayWhenReadyChanged");
                // On STATE_ENDED, reports onDPVideoCompletion with the duration in seconds, then
                // advances to the next page.
                switch (playbackState) {
                    case Player.STATE_READY:
                        System.out.println("STATE_READY1");
                        break;
                    case Player.STATE_ENDED:
                        Map<String, Object> data = new HashMap<>();
                        data.put("index", mIndex + 1);
                        data.put("total", myOptions.getOrDefault("total", 80));
                        data.put("drama_id", myOptions.getOrDefault("drama_id", 123));
                        data.put("video_duration",VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).getDuration() / 1000);
                        callback(0, "myVideo", "onDPVideoCompletion", data, "");
                        mFragment.setCurrentItem(mIndex + 1);
                        break;
                }
            }
            /**
             * 播放中
             * @param isPlaying
             */
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Ties the progress loop to actual playback: it starts when playing begins and
                // stops when it ends.
                if (isPlaying) {
                    updateProgressBar();
                } else {
                    endWatchProgress();
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                // Reports player errors to the host with code -1, no data and the error's string
                // form as the message.
                callback(-1, "IDPDramaListener", "onDPRequestFail", null, error.toString());
            }

        };
    }
    //<----Player Listener







    @Override
    public void onDestroy() {
        // Tears down in order: stop the progress loop and the isOpening gate, send onDPClose and
        // remove the web view through finish, drop the adapter and pager, stop playback and
        // destroy the banner.
        super.onDestroy();
        if (progressHandler != null) {
            progressHandler.removeCallbacks(updateProgressAction);
        }
        isOpening = false;
        finish();
        if (mVideoViewPagerAdapter != null) {
            mVideoViewPagerAdapter = null;
        }
        if (mViewPager2 != null) {
            mViewPager2 = null;
        }

        VideoPlayManager.getInstance(SJActivity.getCurrentContext().getApplicationContext()).stopPlay();
        SJBannerAd.destroy();
        // A feed-ad timeout still pending would resume the closed player.
        if (feedAdHandler != null) {
            feedAdHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void closeVC() {
        // Requires mFragment, which close sets to null, so it can't be called twice.
        mFragment.close();
    }

    /**
     * finish runs first because its onDPClose callback needs callbackString. Both statics are nulled
     * only after the dialog is dismissed, so static calls made after closing find mFragment null.
     */
    public void close() {
        finish();
        // Stops updateProgressBar from touching the seek bar while the loop may still be posted.
        isOpening = false;
        dismiss();
        if (callbackString != null) {
            callbackString = null;
        }
        if (mFragment != null) {
            mFragment = null;
        }
    }

    public void finish() {
        // Reports the close while callbackString is still set; data is null.
        callback(0, "myVideo", "onDPClose", null, "");
        // Clears the reference DuanJuTool keeps to this fragment.
        DuanJuTool.mMediaFragment = null;
        SJWebViewManager.rmWebView();
        FragmentManager manager = getFragmentManager();
        // Removes this fragment if it still has a manager, allowing state loss so the removal
        // doesn't throw after state is saved.
        if (manager != null) {
            FragmentTransaction ftx = manager.beginTransaction();
            ftx.remove(this);
            ftx.commitAllowingStateLoss();
        }
    }

    /**
     * Nothing is sent once callbackString is null, which is the case after close.
     */
    public static void callback(int code, String type, String func, Map<String, Object> data, String msg) {
        if (callbackString != null) {
            // Every event has the shape {code, type, func, data, msg}; data may be null, as for
            // onDPClose and player errors.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",code);
            jsonObject.put("type",type);
            jsonObject.put("func",func);
            jsonObject.put("data",data);
            jsonObject.put("msg",msg);
            SJActivity.callBack(callbackString,jsonObject);
        }
    }

    /**
     * Left empty: all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }
}
