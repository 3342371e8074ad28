package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Stand-in for the content SDK's delete event: the videos of an author were removed.
 */
public class DeleteEvent extends Event {

    public final String userId;
    public final boolean removed;

    public DeleteEvent(String userId, boolean removed) {
        this.userId = userId;
        this.removed = removed;
    }
}
