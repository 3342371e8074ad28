package com.mitario.duanjumodule.video;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * The one ExoPlayer the players share. A task names the page's player view and the episode URL;
 * listeners added while a task is current are dropped when the next task is set, so each episode
 * has its own.
 */
public class VideoPlayManager {
    private static VideoPlayManager sInstance;

    private final Context mContext;
    private ExoPlayer mPlayer;
    private VideoPlayTask mTask;
    private final List<Player.Listener> mTaskListeners = new ArrayList<>();

    private VideoPlayManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized VideoPlayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoPlayManager(context);
        }
        return sInstance;
    }

    private ExoPlayer player() {
        if (mPlayer == null) {
            mPlayer = new ExoPlayer.Builder(mContext).build();
        }
        return mPlayer;
    }

    public void setCurVideoPlayTask(VideoPlayTask task) {
        if (mTask != null && mTask != task) {
            if (mPlayer != null) {
                for (Player.Listener listener : mTaskListeners) {
                    mPlayer.removeListener(listener);
                }
            }
            mTaskListeners.clear();
            if (mTask.getPlayerView() != null && (task == null || task.getPlayerView() != mTask.getPlayerView())) {
                mTask.getPlayerView().setPlayer(null);
            }
        }
        mTask = task;
    }

    /** Plays the current task's URL from its start in its player view. */
    public void startPlay() {
        if (mTask == null) {
            return;
        }
        ExoPlayer player = player();
        if (mTask.getPlayerView() != null) {
            mTask.getPlayerView().setPlayer(player);
        }
        player.stop();
        player.clearMediaItems();
        if (mTask.getUrl() != null) {
            player.setMediaItem(MediaItem.fromUri(mTask.getUrl()));
            player.prepare();
        }
        player.play();
    }

    public void pausePlay() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void resumePlay() {
        if (mPlayer != null && mTask != null) {
            mPlayer.play();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void seekTo(long positionMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    /** The episode's length in ms, 0 while unknown. */
    public long getDuration() {
        if (mPlayer == null || mPlayer.getDuration() == C.TIME_UNSET) {
            return 0;
        }
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public void addListener(Player.Listener listener) {
        player().addListener(listener);
        mTaskListeners.add(listener);
    }
}
