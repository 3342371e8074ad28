package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.proguard.event.FollowEvent;
import com.bytedance.sdk.dp.proguard.model.NewsItem;

/**
 * Stand-in for the content SDK's like and follow helper.
 */
public final class LikeHandler {

    private LikeHandler() {
    }

    /** Gives the item's author the follow state that the event carries. */
    public static void syncFollowState(NewsItem item, FollowEvent event) {
        if (item.getAuthor() != null) {
            item.getAuthor().setFollowed(event.isFollowed());
        }
    }
}
