/*
 * Builds the view for one feed ad: a FrameLayout with the ad's own view stretched over it and a
 * vertical block of title and description pinned to the bottom on a translucent black background.
 * The whole page is then registered with the ad so its clicks reach the listener; the caller adds
 * the returned page to its layout.
 */
package com.mitario.duanjumodule.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.Collections;

/**
 * Lays out a self-rendered feed ad: its creative filling the page, with the title and description
 * over the bottom. The title block reports clicks, the creative creative-clicks, both to the listener.
 */
public class FeedAdUtils {

    public static View getFeedAdFromFeedInfo(TTFeedAd ad, Activity activity, TTNativeAd.AdInteractionListener listener) {
        // A null ad or activity gives null instead of a page.
        if (ad == null || activity == null) return null;
        FrameLayout page = new FrameLayout(activity);
        View creative = ad.getAdView();
        // The ad's view may still sit in an earlier page, and a view that has a parent cannot be
        // added again.
        UIUtils.removeFromParent(creative);
        page.addView(creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0x99 is 153 of 255, about 60% opaque, so the creative shows through behind the
        // text.
        info.setBackgroundColor(0x99000000);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        title.setTextColor(Color.WHITE);
        info.addView(title);
        TextView description = new TextView(activity);
        description.setText(ad.getDescription());
        description.setTextColor(Color.LTGRAY);
        info.addView(description);
        page.addView(info, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // info is passed as the click views and creative as the creative views, with page as the
        // container.
        ad.registerViewForInteraction(page, Collections.singletonList(info), Collections.singletonList(creative), listener);
        return page;
    }
}
