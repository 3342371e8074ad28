/*
 * Owns at most one ExoPlayer and the task it plays. Callers set a task, then startPlay builds a
 * new player, attaches it to the task's view and plays its URL; pause, resume, seek and position
 * calls act on that player and do nothing or return 0 when there is none. stopPlay detaches and
 * releases the player, so listeners added with addListener end with it.
 */
package com.mitario.duanjumodule.video;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

/**
 * Plays the players' episodes with one ExoPlayer at a time. A task names the page's player view
 * and the episode URL; start makes a player for it, stop releases it along with the listeners
 * added to it.
 */
public class VideoPlayManager {
    private static VideoPlayManager sInstance;

    private Context mContext;
    private ExoPlayer mPlayer;
    private VideoPlayTask mTask;

    private VideoPlayManager() {
    }

    public static synchronized VideoPlayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoPlayManager();
        }
        // Refreshed on every call with the application context, which the next player is built
        // from.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /** The episode to play next; the last task's view lets go of the player. */
    public void setCurVideoPlayTask(VideoPlayTask task) {
        // Detaches the old view when the task is cleared or moves to another view; a view shared
        // by both tasks is left as is, and startPlay attaches the new player to it.
        if (mTask != null && mTask.getPlayerView() != null && (task == null || task.getPlayerView() != mTask.getPlayerView())) {
            mTask.getPlayerView().setPlayer(null);
        }
        mTask = task;
    }

    /** Plays the current task's URL from its start in its player view. */
    public void startPlay() {
        if (mTask == null) {
            return;
        }
        // Releases any running player first, so there is never more than one.
        stopPlay();
        mPlayer = new ExoPlayer.Builder(mContext).build();
        if (mTask.getPlayerView() != null) {
            mTask.getPlayerView().setPlayer(mPlayer);
        }
        // With no URL the player is attached and told to play but has no media to prepare.
        if (mTask.getUrl() != null) {
            mPlayer.setMediaItem(MediaItem.fromUri(mTask.getUrl()));
            mPlayer.prepare();
        }
        mPlayer.play();
    }

    public void pausePlay() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void resumePlay() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            if (mTask != null && mTask.getPlayerView() != null) {
                mTask.getPlayerView().setPlayer(null);
            }
            mPlayer.release();
            mPlayer = null;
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
        // 0 when there is no player.
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    /** Listens to the current player until it is stopped. */
    public void addListener(Player.Listener listener) {
        // Without a player the listener is dropped, not kept for the next one.
        if (mPlayer != null) {
            mPlayer.addListener(listener);
        }
    }
}
