package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.model.NewsItem;

/**
 * Stand-in for the content SDK's like event: a video was liked or unliked.
 */
public class LikeEvent extends Event {

    private final long groupId;
    private final boolean liked;
    private final NewsItem newsItem;

    public LikeEvent(long groupId, boolean liked, NewsItem newsItem) {
        this.groupId = groupId;
        this.liked = liked;
        this.newsItem = newsItem;
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean isLiked() {
        return liked;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }
}
