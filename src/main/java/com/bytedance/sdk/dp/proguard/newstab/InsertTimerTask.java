/*
 * Drives timed insert-ad display for the news feed on a caller-supplied Handler. The constructor
 * registers a bus listener and posts a first attempt after the configured delay. Each attempt
 * either shows a cached ad or requests one and waits for a matching bus event before trying again.
 * After a show, closing the ad or the show task's callback schedules the next attempt at the
 * configured loop interval. canShow and interactionCount gate whether an attempt may show.
 * release() must be called to unregister from the singleton bus and drop pending runnables.
 */
package com.bytedance.sdk.dp.proguard.newstab;

import android.os.Handler;

import com.bytedance.sdk.dp.proguard.ad.AdInsertParams;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.InsertAd;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.AdDismissEvent;
import com.bytedance.sdk.dp.proguard.event.AdShowTask;
import com.bytedance.sdk.dp.proguard.settings.NewsConfig;
import com.bytedance.sdk.dp.utils.LG;

class InsertTimerTask {

    private boolean enabled = true;
    private final Handler handler;
    private final AdInsertParams adParams;

    /**
     * Set only while a load requested by showAd is outstanding, so bus events for this slot are
     * ignored at other times.
     */
    private boolean waitingForAd = false;
    private boolean canShow = true;
    private int interactionCount;

    InsertTimerTask(final Handler h, final AdInsertParams params) {
        handler = h;
        adParams = params;
        EventBus.getInstance().register(eventListener);
        scheduleFirst();
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    /**
     * The count never goes below zero: a decrement at 0 gives -1, which is reset to 0, so a later
     * increment makes it 1 again.
     */
    public void updateInteractionCount(boolean plus) {
        if (plus) {
            interactionCount++;
        } else {
            interactionCount--;
        }
        if (interactionCount < 0) {
            interactionCount = 0;
        }
    }

    /**
     * Without this the singleton EventBus keeps a reference to this object's listener, and the
     * Handler may still run a pending attempt.
     */
    public void release() {
        EventBus.getInstance().unregister(eventListener);
        handler.removeCallbacks(loopTask);
        handler.removeCallbacks(firstTask);
    }

    private final EventListener eventListener = new EventListener() {
        @Override public void onEvent(final Event event) {
            if (event instanceof AdDismissEvent) {
                String slot = ((AdDismissEvent) event).getCodeId();
                // The slot must match this task's code id, so events for other ad slots do
                // nothing. Both timers are cancelled before showAd so a pending attempt cannot run
                // a second time on top of this one.
                if (slot != null && adParams != null && slot.equals(adParams.getCodeId())) {
                    if (waitingForAd) {
                        // 当前正在等待广告加载
                        waitingForAd = false;
                        handler.removeCallbacks(loopTask);
                        handler.removeCallbacks(firstTask);
                        showAd();
                    }
                }
            }
        }
    };

    private final Runnable loopTask = new Runnable() {
        @Override public void run() {
            showAd();
        }
    };

    private final Runnable firstTask = new Runnable() {
        @Override public void run() {
            showAd();
        }
    };

    private void scheduleFirst() {
        int initAwake = NewsConfig.getInstance().getInteractionAwake();
        LG.d("InsertTimerTask", "news interaction awake: " + initAwake);
        // An awake value of -1 turns the whole task off. showAd and scheduleLoop then return at
        // once, and since enabled is never set back to true, the task stays off for its lifetime.
        if (initAwake == -1) {
            // no schedule loop
            enabled = false;
            return;
        }
        // schedule first
        handler.removeCallbacks(firstTask);
        // The cast to long before multiplying avoids int overflow; an awake value of 5 posts the
        // first attempt after 5000 ms.
        handler.postDelayed(firstTask, (long) initAwake * 1000);
    }

    private void showAd() {
        // not enabled yet
        if (!enabled) {
            return;
        }

        // An ad may show when canShow is true or at least one interaction is counted. Otherwise
        // the attempt is skipped and pushed to the next loop interval.
        if (!canShow && interactionCount <= 0) {
            LG.d("InsertTimerTask", "not can show result: " + canShow + ", " + interactionCount);
            scheduleLoop();
            return;
        }

        // With no cached ad, both timers are cancelled and a load is started. The next attempt
        // then comes only from the matching bus event, not from the timer.
        InsertAd ad = AdManager.getInstance().obtainAd(adParams);
        if (ad == null) {
            waitingForAd = true;
            handler.removeCallbacks(loopTask);
            handler.removeCallbacks(firstTask);
            // no cache, do request
            AdManager.getInstance().loadAd(adParams, 0);
            return;
        }
        waitingForAd = false;
        ad.setListener(new InsertAd.InsertAdListener() {
            @Override
            public void onAdShow(final InsertAd ad) {
                LG.d("InsertTimerTask", "onAdShow");
            }

            @Override
            public void onAdVideoBarClick(final InsertAd ad) {
                LG.d("InsertTimerTask", "onAdVideoBarClick");
            }

            @Override
            public void onAdClose(final InsertAd ad) {
                LG.d("InsertTimerTask", "onAdClose");
                scheduleLoop();
            }

            @Override
            public void onVideoComplete(final InsertAd ad) {
                LG.d("InsertTimerTask", "onVideoComplete");
            }

            @Override
            public void onSkippedVideo(final InsertAd ad) {
                LG.d("InsertTimerTask", "onSkippedVideo");
            }
        });
        // The show task gets its own callback to schedule the next loop, as well as the close
        // listener above. Both paths can fire, but each one goes through scheduleLoop.
        AdShowTask task = new AdShowTask();
        task.setScene(adParams.getScene());
        task.setCodeId(adParams.getCodeId());
        task.setAd(ad);
        task.setCallback(new Runnable() {
            @Override public void run() {
                scheduleLoop();
            }
        });
        task.show();
    }

    private void scheduleLoop() {
        if (!enabled) {
            return;
        }
        LG.d("InsertTimerTask", "news interaction loop: " + NewsConfig.getInstance().isInteractionLoop());
        LG.d("InsertTimerTask", "news interaction loop: " + NewsConfig.getInstance().getInteractionLoop());

        // schedule loop
        if (NewsConfig.getInstance().isInteractionLoop()) {
            int loop = Math.max(NewsConfig.getInstance().getInteractionLoop(), 0);
            // Removing before posting keeps at most one loopTask pending, even when onAdClose and
            // the task callback both call scheduleLoop. A negative loop value is clamped to 0,
            // which reposts immediately.
            handler.removeCallbacks(loopTask);
            handler.postDelayed(loopTask, (long) loop * 1000);
        } else {
            // cancel task
            handler.removeCallbacks(loopTask);
        }
    }
}
