/*
 * Builds analytics events with ReportManager and sends them straight away. Each method creates a
 * builder of one event type, puts fixed keys and then the caller's extra map, and sends. Both
 * video-show overloads share videoShow, which fills the scene and the item's group id before the
 * caller adds its own fields.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.proguard.event.ReportManager;
import com.bytedance.sdk.dp.proguard.model.NewsItem;
import com.bytedance.sdk.dp.proguard.model.VideoItem;

import java.util.Map;

/**
 * Page-show and video-show reports of the favourites pages, sent through the SDK's report
 * service with the params they are given. FavoriteLogger is this class under the name the likes
 * tab uses.
 */
class FavoriteReporter {

    FavoriteReporter() {
    }

    static void reportPageShow(DPWidgetUserProfileParam params, boolean fromDraw, String pageName,
                               Map<String, Object> extra) {
        // The scene is null when no params are given, and extra is put after the fixed keys.
        ReportManager.create().setType(ReportManager.Type.PAGE_SHOW)
                .put("category_name", pageName)
                .put("scene", params == null ? null : params.mScene)
                .put("from_draw", fromDraw)
                .putAll(extra)
                .send();
    }

    /** A favourite video was on screen for exposureTime ms, until currentTime. */
    static void reportVideoShow(DPWidgetUserProfileParam params, VideoItem item, long currentTime,
                                long exposureTime, Map<String, Object> extra) {
        // Example: an item on screen for 3000 ms up to time T sends show_time T and duration 3000.
        videoShow(params, item, extra).put("show_time", currentTime).put("duration", exposureTime).send();
    }

    /** A liked video came on screen at the given list position. */
    static void reportVideoShow(DPWidgetUserProfileParam params, NewsItem item, long groupId,
                                long position, Map<String, Object> extra) {
        // group_id is put a second time, with the given groupId, after videoShow has put the
        // item's own id; how ReportManager treats the repeated key is up to it.
        videoShow(params, item, extra).put("group_id", groupId).put("position", position).send();
    }

    /**
     * item must not be null, because its group id is read directly; the VideoItem overload
     * compiles through here, so VideoItem is assignable to NewsItem.
     */
    private static ReportManager videoShow(DPWidgetUserProfileParam params, NewsItem item,
                                           Map<String, Object> extra) {
        return ReportManager.create().setType(ReportManager.Type.VIDEO_SHOW)
                .put("scene", params == null ? null : params.mScene)
                .put("group_id", item.getGroupId())
                .putAll(extra);
    }
}
