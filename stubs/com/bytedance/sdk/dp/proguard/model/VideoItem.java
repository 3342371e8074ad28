package com.bytedance.sdk.dp.proguard.model;

/**
 * Stand-in for the content SDK's favourite video: a feed item of the favourites list.
 */
public class VideoItem extends NewsItem {

    public VideoItem(long groupId, String title, VideoAuthor author, boolean unavailable) {
        super(groupId, title, author, unavailable);
    }
}
