package com.bytedance.sdk.dp.proguard.helper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the content SDK's seen-video record: the group ids of the videos shown so far.
 */
public final class VideoReporter {

    private static final VideoReporter INSTANCE = new VideoReporter();

    private final Set<Long> recorded = new LinkedHashSet<>();

    private VideoReporter() {
    }

    public static VideoReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void recordVideo(long groupId) {
        recorded.add(groupId);
    }
}
