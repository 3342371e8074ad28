// Stand-in for the content SDK's drama detail widget: a fragment that plays a drama's episodes as
// timed placeholder pages ("episode_ms" long each, from the settings file) and drives
// IDPDramaListener as a player would: it asks isNeedBlock, holds a blocked episode until the
// Callback given to showAdIfNeeded arrives, then reports play, pause and continue (a tap toggles),
// completion and over, and moves on to the next episode.
package com.bytedance.sdk.dp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DramaDetailWidget extends Fragment implements IDPWidget {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };
    private DPWidgetDramaDetailParams params;
    private DPDramaDetailConfig config;
    private IDPDramaListener listener;
    private DPDrama drama;
    private long episodeMs;
    private TextView episodeView;
    private int index;
    private long remainingMs;
    private long dueAt;
    private boolean playing;
    private boolean paused;
    private boolean destroyed;
    private IDPDramaListener.Callback pending;

    static DramaDetailWidget create(DPWidgetDramaDetailParams params, DPDrama drama, long episodeMs) {
        DramaDetailWidget widget = new DramaDetailWidget();
        widget.params = params;
        widget.config = params.config != null ? params.config : DPDramaDetailConfig.obtain("specific");
        widget.listener = widget.config.mListener != null ? widget.config.mListener : new IDPDramaListener() {
        };
        widget.drama = drama;
        widget.episodeMs = episodeMs;
        return widget;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.DKGRAY);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        episodeView = new TextView(inflater.getContext());
        episodeView.setTextColor(Color.WHITE);
        root.addView(episodeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (drama != null) {
            View custom = listener.createCustomView(root, episode(Math.max(1, params.index)));
            if (custom != null) {
                root.addView(custom);
            }
            TextView title = new TextView(inflater.getContext());
            title.setText(drama.title);
            title.setTextColor(Color.WHITE);
            title.setVisibility(config.hideLeftTopTips ? View.GONE : View.VISIBLE);
            root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        Button back = new Button(inflater.getContext());
        back.setText("<");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.leftTopListener != null) {
                    config.leftTopListener.onClick(v);
                } else {
                    listener.onDPClose();
                }
            }
        });
        root.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Map<String, Object> request = new HashMap<>();
        request.put("drama_id", params.id);
        listener.onDPRequestStart(request);
        if (drama == null) {
            listener.onDPRequestFail(-1, "no drama " + params.id, request);
            return;
        }
        List<Map<String, Object>> episodes = new ArrayList<>();
        for (int i = 1; i <= drama.total; i++) {
            episodes.add(episode(i));
        }
        listener.onDPRequestSuccess(episodes);
        open(Math.min(Math.max(params.index, 1), drama.total), params.mCurrentDuration);
    }

    @Override
    public void setCurrentDramaIndex(int index) {
        if (destroyed || drama == null || index < 1 || index > drama.total) {
            return;
        }
        if (playing) {
            listener.onDPVideoOver(episode(this.index));
        }
        open(index, 0);
    }

    @Override
    public void destroy() {
        destroyed = true;
        stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    private void open(int episode, long startAtMs) {
        stop();
        index = episode;
        remainingMs = Math.max(0, episodeMs - startAtMs);
        if (episodeView != null) {
            episodeView.setText(drama.title + " " + episode + "/" + drama.total);
        }
        Map<String, Object> info = episode(episode);
        if (listener.isNeedBlock(drama, episode, info)) {
            pending = new IDPDramaListener.Callback() {
                @Override
                public void onDramaRewardArrived() {
                    if (pending == this) {
                        pending = null;
                        play();
                    }
                }
            };
            listener.showAdIfNeeded(drama, pending, info);
        } else {
            play();
        }
    }

    private void play() {
        if (destroyed) {
            return;
        }
        playing = true;
        paused = false;
        listener.onDPVideoPlay(episode(index));
        schedule();
    }

    private void togglePause() {
        if (!playing || destroyed) {
            return;
        }
        paused = !paused;
        if (paused) {
            remainingMs = Math.max(0, dueAt - SystemClock.uptimeMillis());
            handler.removeCallbacks(completion);
            listener.onDPVideoPause(episode(index));
        } else {
            listener.onDPVideoContinue(episode(index));
            schedule();
        }
    }

    private void complete() {
        playing = false;
        Map<String, Object> info = episode(index);
        listener.onDPVideoCompletion(info);
        listener.onDPVideoOver(info);
        if (index < drama.total) {
            open(index + 1, 0);
        }
    }

    private void schedule() {
        dueAt = SystemClock.uptimeMillis() + remainingMs;
        handler.postDelayed(completion, remainingMs);
    }

    private void stop() {
        handler.removeCallbacks(completion);
        playing = false;
        paused = false;
        pending = null;
    }

    private Map<String, Object> episode(int episode) {
        Map<String, Object> info = new HashMap<>();
        info.put("drama_id", drama.id);
        info.put("title", drama.title);
        info.put("index", episode);
        info.put("total", drama.total);
        info.put("desc", drama.desc);
        return info;
    }
}
