/*
 * Each @JavascriptInterface method is invoked on the WebView's background bridge thread. It parses
 * its options there and posts the real work to the activity's UI thread. Player commands go
 * through runOnPlayer, which uses the two static fields to pick between the episode player and the
 * drama player, and sends an error event to the page when neither applies. Ad, pay and login
 * commands call their own classes directly on the UI thread.
 */
package com.mitario.duanjumodule;

import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.login.LoginManager;
import com.mitario.duanjumodule.pay.PayManager;
import com.mitario.duanjumodule.video.MYMediaFragment;

import java.util.List;

/**
 * The page's way into the module: SJActivity registers it as the JavaScript interface
 * "DuanJuTool". Each command takes its options as JSON text and the alias that its events come
 * back under, and runs the module's own call on the UI thread.
 */
public class DuanJuTool {
    private static final String TAG = "DuanJuTool";

    /**
     * The activity that supplies the UI thread, the fragment manager and the splash container.
     */
    private final FragmentActivity mActivity;

    /** The open players; each clears its own field when it closes. */
    public static MYMediaFragment mMediaFragment;
    /**
     * Read by runOnPlayer; when both fields are set, the episode player is chosen.
     */
    public static CSJAdMediaFragment mAdMediaFragment;

    /**
     * The activity must be a FragmentActivity, because the players are shown through its support
     * fragment manager.
     */
    public DuanJuTool(FragmentActivity activity) {
        mActivity = activity;
    }

    /** Preloads a splash ad for SJActivity's splash container; showSplashAd shows it. */
    @JavascriptInterface
    public void loadSplashAd(String options, String callback) {
        // Options are parsed on the calling thread, and the lambda captures the finished object.
        final JSONObject json = parse(options);
        // findViewById runs on the UI thread inside the lambda; a missing container is passed
        // through as null.
        runOnUi(() -> SJSplashAd.loadSplashAd(mActivity, mActivity.findViewById(R.id.splash_container), json, callback));
    }

    @JavascriptInterface
    public void showSplashAd(String options, String callback) {
        final JSONObject json = parse(options);
        runOnUi(() -> SJSplashAd.showSplashAd(mActivity, mActivity.findViewById(R.id.splash_container), json, callback));
    }

    @JavascriptInterface
    public void loadRewardVideoAd(String options, String callback) {
        final JSONObject json = parse(options);
        runOnUi(() -> SJRewardVideoAd.loadRewardVideoAd(mActivity, json, callback));
    }

    @JavascriptInterface
    public void showRewardVideoAd(String options, String callback) {
        final JSONObject json = parse(options);
        runOnUi(() -> SJRewardVideoAd.showRewardVideoAd(mActivity, json, callback));
    }

    /** Closes the banner in the open player's banner area. */
    @JavascriptInterface
    public void closeBannerAd(String options, String callback) {
        final JSONObject json = parse(options);
        // bannerArea reads the chosen fragment's view, so it is evaluated only after runOnPlayer
        // has seen that fragment's field set.
        runOnPlayer(callback, () -> SJBannerAd.closeBannerAd(mActivity, json, callback, bannerArea(mMediaFragment)),
                () -> SJBannerAd.closeBannerAd(mActivity, json, callback, bannerArea(mAdMediaFragment)));
    }

    /** Opens the episode player (MYMediaFragment) as a full-screen dialog over the page. */
    @JavascriptInterface
    public void openDramaDetailVC(String options, String callback) {
        final JSONObject json = parse(options);
        runOnUi(() -> {
            // The field is set before show, so commands that arrive after this one already find
            // the player.
            mMediaFragment = MYMediaFragment.newInstance(json, callback);
            mMediaFragment.show(mActivity.getSupportFragmentManager(), "MYMediaFragment");
        });
    }

    /** Opens the drama player on the content SDK's drama widget (CSJAdMediaFragment). */
    @JavascriptInterface
    public void openCSJDramaDetailVC(String options, String callback) {
        final JSONObject json = parse(options);
        runOnUi(() -> {
            // Setting this field does not clear mMediaFragment, so an open episode player still
            // takes the player commands.
            mAdMediaFragment = CSJAdMediaFragment.newInstance(json, callback);
            mAdMediaFragment.show(mActivity.getSupportFragmentManager(), "CSJAdMediaFragment");
        });
    }

    /** Unlocks: merges "freeSets" and plays the held episode in the open player. */
    @JavascriptInterface
    public void onPlay(String options, String callback) {
        final JSONObject json = parse(options);
        // The player commands are static on each fragment class; runOnPlayer only decides which
        // class receives them.
        runOnPlayer(callback, () -> MYMediaFragment.onPlay(json, callback), () -> CSJAdMediaFragment.onPlay(json, callback));
    }

    @JavascriptInterface
    public void pausePlay(String options, String callback) {
        final JSONObject json = parse(options);
        runOnPlayer(callback, () -> MYMediaFragment.pausePlay(json, callback), () -> CSJAdMediaFragment.pausePlay(json, callback));
    }

    @JavascriptInterface
    public void resumePlay(String options, String callback) {
        final JSONObject json = parse(options);
        runOnPlayer(callback, () -> MYMediaFragment.resumePlay(json, callback), () -> CSJAdMediaFragment.resumePlay(json, callback));
    }

    /** Replaces the free episodes with "freeSets" (1-based numbers). */
    @JavascriptInterface
    public void upadateFreeSets(String options, String callback) {
        // parse never returns null, so this call cannot fail on a null object; a missing freeSets
        // gives a null list.
        JSONArray freeSets = parse(options).getJSONArray("freeSets");
        // toJavaList converts each element to Integer; for example, [1,2,3] becomes the list 1, 2,
        // 3.
        final List<Integer> sets = freeSets == null ? null : freeSets.toJavaList(Integer.class);
        runOnPlayer(callback, () -> MYMediaFragment.upadateFreeSets(sets), () -> CSJAdMediaFragment.upadateFreeSets(sets));
    }

    /** Replaces the episode URLs with "urls" (MYMediaFragment only). */
    @JavascriptInterface
    public void upadateVideoUrls(String options, String callback) {
        final JSONObject json = parse(options);
        // With no drama-player action, only an open episode player runs this; otherwise the page
        // gets the no-player error.
        runOnPlayer(callback, () -> MYMediaFragment.upadateVideoUrls(json, callback), null);
    }

    /** Moves the open player to episode "index" (1-based). */
    @JavascriptInterface
    public void setCurrentDramaIndex(String options, String callback) {
        // getIntValue gives 0 when index is absent, and that 0 is passed on as is.
        final int index = parse(options).getIntValue("index");
        runOnPlayer(callback, () -> MYMediaFragment.setCurrentDramaIndex(index), () -> CSJAdMediaFragment.setCurrentDramaIndex(index));
    }

    @JavascriptInterface
    public void closeVC(String options, String callback) {
        // Options are not read for this command.
        runOnPlayer(callback, MYMediaFragment::closeVC, CSJAdMediaFragment::closeVC);
    }

    /** Lays a web page ("url") over the open player; the reply comes under the callback. */
    @JavascriptInterface
    public void addWebView(String options, String callback) {
        final JSONObject json = parse(options);
        // The player's addWebView returns the reply object, which is then sent to the page under
        // the same callback alias.
        runOnPlayer(callback, () -> SJActivity.callBack(callback, MYMediaFragment.addWebView(mActivity, json, callback)),
                () -> SJActivity.callBack(callback, CSJAdMediaFragment.addWebView(mActivity, json, callback)));
    }

    /** Loads a banner ad into the open player's banner area. */
    @JavascriptInterface
    public void loadBannerAd(String options, String callback) {
        final JSONObject json = parse(options);
        runOnPlayer(callback, () -> MYMediaFragment.loadBannerAd(json, callback), () -> CSJAdMediaFragment.loadBannerAd(json, callback));
    }

    @JavascriptInterface
    public void showBannerAd(String options, String callback) {
        final JSONObject json = parse(options);
        runOnPlayer(callback, () -> MYMediaFragment.showBannerAd(json, callback), () -> CSJAdMediaFragment.showBannerAd(json, callback));
    }

    /**
     * Page command openPay: options {"payType": "wx" for 微信, else 支付宝, "payParams": {...}}.
     * The result comes back under the fixed alias "openPay".
     */
    @JavascriptInterface
    public void openPay(String options, String callback) {
        JSONObject json = parse(options);
        // Any payType other than exactly "wx", including a missing one, takes the ali path.
        boolean wx = "wx".equals(json.getString("payType"));
        // payParams is null when absent and is handed to PayManager as is.
        JSONObject payParams = json.getJSONObject("payParams");
        runOnUi(() -> {
            if (wx) {
                PayManager.getInstance().openWxPay(payParams);
            } else {
                PayManager.getInstance().openAliPay(payParams);
            }
        });
    }

    /**
     * Opens login. Options: openOnekeyLogin (1 one-key login, other values SMS code; 1 when left out),
     * shenhe (review mode; kept from an earlier call when left out). Events come back under "openLogin".
     */
    @JavascriptInterface
    public void openLogin(String options, String callback) {
        final JSONObject json = parse(options);
        runOnUi(() -> {
            LoginManager manager = LoginManager.getInstance(mActivity);
            // containsKey tells an absent key from an explicit value, so absence gives 1 rather
            // than the 0 that getIntValue would return.
            int oneKey = json.containsKey("openOnekeyLogin") ? json.getIntValue("openOnekeyLogin") : 1;
            // The two overloads differ only in whether a review flag is passed.
            if (json.containsKey("shenhe")) {
                manager.openLogin(oneKey, json.getBooleanValue("shenhe"));
            } else {
                manager.openLogin(oneKey);
            }
        });
    }

    /**
     * Runs a player command on the UI thread, on MYMediaFragment when it is open, else on
     * CSJAdMediaFragment (when it takes the command); otherwise the page hears "no player open".
     */
    private void runOnPlayer(String callback, Runnable episodePlayer, Runnable dramaPlayer) {
        runOnUi(() -> {
            // The static fields are read on the UI thread when the command runs, not when the page
            // sent it.
            if (mMediaFragment != null) {
                episodePlayer.run();
            } else if (mAdMediaFragment != null && dramaPlayer != null) {
                dramaPlayer.run();
            } else {
                // Example of the event the page receives: {"code":-1,"msg":"no player open"},
                // delivered through SJActivity.callBack under the command's alias.
                JSONObject error = new JSONObject();
                error.put("code", -1);
                error.put("msg", "no player open");
                SJActivity.callBack(callback, error);
            }
        });
    }

    private void runOnUi(Runnable command) {
        // runOnUiThread runs the command at once when already on the UI thread, and posts it
        // otherwise.
        mActivity.runOnUiThread(command);
    }

    private static FrameLayout bannerArea(Fragment player) {
        // getView is null before the fragment's view exists and after it is destroyed, so the
        // banner area can be null.
        View view = player.getView();
        return view == null ? null : view.findViewById(R.id.banner_ad);
    }

    /** Parses a command's options; empty or broken text gives empty options. */
    private static JSONObject parse(String options) {
        try {
            // A null result becomes a fresh object, so every command can read keys without a null
            // check.
            JSONObject json = JSON.parseObject(options);
            return json == null ? new JSONObject() : json;
        } catch (RuntimeException e) {
            Log.w(TAG, "bad options: " + options, e);
            return new JSONObject();
        }
    }
}
