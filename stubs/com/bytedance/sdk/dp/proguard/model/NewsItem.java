package com.bytedance.sdk.dp.proguard.model;

/**
 * Stand-in for the content SDK's feed item: a video with its group id, title and author; an
 * unavailable one can no longer be played.
 */
public class NewsItem {

    private final long groupId;
    private final String title;
    private final VideoAuthor author;
    private final boolean unavailable;

    public NewsItem(long groupId, String title, VideoAuthor author, boolean unavailable) {
        this.groupId = groupId;
        this.title = title;
        this.author = author;
        this.unavailable = unavailable;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public VideoAuthor getAuthor() {
        return author;
    }

    public boolean isUnavailable() {
        return unavailable;
    }
}
