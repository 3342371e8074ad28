/*
 * Puts one web page over the open player and takes it away again. addWebView checks the options,
 * removes any earlier overlay, then builds a transparent WebView whose touches pass through unless
 * isShowAd is set, adds it filling the parent and loads the URL. Load errors go to one of the two
 * players' webViewError, chosen by isAdObj. The live overlay is held in sWebView, which canBack
 * and rmWebView act on; since addWebView removes the old one first, only one overlay exists at a
 * time.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.mitario.duanjumodule.video.MYMediaFragment;

/**
 * The web overlay of the open player: one transparent WebView laid over the episode, showing the
 * page at the options' "url". It takes touches only while isShowAd is set (the player is asking
 * for an unlock); otherwise they reach the player below. Back goes back in its history first, and
 * a page that fails to load tells the player, which then shows its own unlock button.
 */
public class SJWebViewManager {
    /** Set by the players while an episode waits for its unlock. */
    public static boolean isShowAd = false;
    /**
     * The overlay addWebView keeps; null when none is shown, and rmWebView puts it back to null.
     */
    private static WebView sWebView;

    /**
     * Returns code -1 with a reason when there is no parent or no url, else code 0 once loading
     * has been started.
     */
    public static JSONObject addWebView(final boolean isAdObj, Activity context, RelativeLayout parent, JSONObject options, String callbackId) {
        JSONObject result = new JSONObject();
        String url = options == null ? null : options.getString("url");
        if (parent == null || url == null || url.isEmpty()) {
            result.put("code", -1);
            result.put("msg", parent == null ? "no player open" : "no url");
            return result;
        }
        // Drops the earlier overlay first, so a second call replaces the page rather than stacking
        // another on top.
        rmWebView();
        WebView webView = new WebView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Returning false without dispatching lets the touch fall through to the player
                // views below.
                return isShowAd && super.dispatchTouchEvent(event);
            }
        };
        // Transparent, so the episode stays visible wherever the page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // isAdObj picks which player is told of the load error.
                if (isAdObj) {
                    CSJAdMediaFragment.webViewError(errorCode);
                } else {
                    MYMediaFragment.webViewError(errorCode);
                }
            }
        });
        parent.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
        // Stored only after setup succeeds, so the early-return path never leaves a half-built
        // view here.
        sWebView = webView;
        result.put("code", 0);
        result.put("msg", "addWebView");
        return result;
    }

    /** Goes back in the overlay's history; false when there is nothing to go back to. */
    public static boolean canBack() {
        if (sWebView != null && sWebView.canGoBack()) {
            sWebView.goBack();
            return true;
        }
        return false;
    }

    public static void rmWebView() {
        if (sWebView != null) {
            // Detached before destroy so the parent does not keep a destroyed view in its
            // hierarchy.
            if (sWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) sWebView.getParent()).removeView(sWebView);
            }
            sWebView.destroy();
            sWebView = null;
        }
    }
}
