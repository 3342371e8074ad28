/*
 * Immutable pair of the view to play in and the media URL, handed to
 * VideoPlayManager.setCurVideoPlayTask; either may be null, and VideoPlayManager checks both
 * before use.
 */
package com.mitario.duanjumodule.video;

import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * One episode to play: the page's player view and the episode's media URL.
 */
public class VideoPlayTask {
    private final StyledPlayerView mPlayerView;
    private final String mUrl;

    public VideoPlayTask(StyledPlayerView playerView, String url) {
        mPlayerView = playerView;
        mUrl = url;
    }

    public StyledPlayerView getPlayerView() {
        return mPlayerView;
    }

    public String getUrl() {
        return mUrl;
    }
}
