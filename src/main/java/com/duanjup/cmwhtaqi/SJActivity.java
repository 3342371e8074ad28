/*
 * Hosts a JavaScript-enabled WebView that loads the app URL, exposes a DuanJuTool bridge to the
 * page, and starts SplashActivity on a fresh start. The live activity is kept in a static field so
 * that static helpers can reach its views. callBack runs a page function with an event, and
 * rmBGImgView drops the launch background. Both post to the main looper and do nothing when no
 * activity is alive by the time they run.
 */
package com.duanjup.cmwhtaqi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mitario.duanjumodule.DuanJuTool;
import com.mitario.duanjumodule.SJSplashAd;
import com.mitario.duanjumodule.SplashActivity;

/**
 * The program's start: shows the H5 page and gives it the module through {@link DuanJuTool}.
 * The module reaches the page through {@link #callBack(String, JSONObject)}.
 */
public class SJActivity extends FragmentActivity {
    private static final String TAG = "SJActivity";
    /**
     * Posting through this handler lets callBack and rmBGImgView be called from any thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recently created activity; null before the first onCreate and after that activity's
     * onDestroy.
     */
    private static SJActivity sCurrent;

    private WebView mWebView;
    private View mBgImgView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrent = this;
        setContentView(R.layout.activity_sj);
        mBgImgView = findViewById(R.id.launch_bg_view);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The bridge object's @JavascriptInterface methods become callable from page script as
        // window.DuanJuTool.
        mWebView.addJavascriptInterface(new DuanJuTool(this), "DuanJuTool");
        mWebView.loadUrl(getString(R.string.app_url));
        // Only on a fresh start: after a recreation with saved state, the splash is not launched
        // again.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, SplashActivity.class)
                    .putExtra("codeId", SJSplashAd.getMetaDataValue(this, "splashAdCodeId")));
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced sCurrent; clearing the field only when it
        // still points here keeps that newer reference.
        if (sCurrent == this) {
            sCurrent = null;
        }
        super.onDestroy();
    }

    public static Context getCurrentContext() {
        return sCurrent;
    }

    /** Hands a module event to the page, on the UI thread whatever thread calls it. */
    public static void callBack(String alias, JSONObject data) {
        // The alias is JSON-encoded so it becomes a quoted, escaped string literal, and null data
        // becomes an empty object. Example: alias openPay with {"code":0} gives
        // window.sjCallBack("openPay",{"code":0}).
        final String script = "window.sjCallBack(" + JSON.toJSONString(alias) + ","
                + (data == null ? "{}" : data.toJSONString()) + ")";
        Log.i(TAG, "callBack " + alias + " " + data);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // sCurrent is read when the task runs, not when it was posted, so the event goes
                // to whichever activity is alive then, or is dropped.
                SJActivity activity = sCurrent;
                if (activity != null && activity.mWebView != null) {
                    activity.mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /** Removes the launch background once a splash or the page has taken over. */
    public static void rmBGImgView() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                SJActivity activity = sCurrent;
                if (activity != null && activity.mBgImgView != null
                        && activity.mBgImgView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) activity.mBgImgView.getParent()).removeView(activity.mBgImgView);
                    // Clearing the field makes any later call find nothing and skip.
                    activity.mBgImgView = null;
                }
            }
        });
    }
}
