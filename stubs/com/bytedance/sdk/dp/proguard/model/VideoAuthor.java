package com.bytedance.sdk.dp.proguard.model;

/**
 * Stand-in for the content SDK's video author.
 */
public class VideoAuthor {

    private final String userId;
    private final String name;
    private boolean followed;

    public VideoAuthor(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
