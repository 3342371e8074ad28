package com.bytedance.sdk.dp;

/**
 * Stand-in for the content SDK's luck (reward campaign) entry: the scene names its views are made for.
 */
public final class DPLuck {
    public static final String SCENE_NEWS_FEED_TABS = "news_feed_tabs";

    private DPLuck() {
    }
}
