/*
 * A helper for the ad tests. Building it sets up SJActivity and takes the DuanJuTool object from
 * its WebView. Its static methods read the events back from SJActivity's log lines of the form
 * "callBack <alias> <json>", parsing the JSON after the prefix. funcs and last build on events:
 * one lists each event's func in order, the other keeps the latest event with a given func.
 */
package com.mitario.duanjumodule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app as the ad tests drive it: SJActivity, its page interface DuanJuTool, and the page's events. */
final class AdPage {
    /**
     * Each new AdPage builds and sets up a fresh activity.
     */
    final SJActivity activity = Robolectric.buildActivity(SJActivity.class).setup().get();
    final DuanJuTool tool = (DuanJuTool) shadowOf((WebView) activity.findViewById(R.id.web_view))
            .getJavascriptInterface("DuanJuTool");

    /**
     * This moves the main looper's clock forward by the given milliseconds and runs every task
     * that falls due in that time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The events SJActivity.callBack handed to the page under the alias, oldest first. */
    static List<JSONObject> events(String alias) {
        List<JSONObject> events = new ArrayList<>();
        // The prefix ends with a space, so the alias must match exactly. For example, "csj" does
        // not pick up lines for "csj2".
        String prefix = "callBack " + alias + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SJActivity")) {
            if (item.msg.startsWith(prefix)) events.add(JSON.parseObject(item.msg.substring(prefix.length())));
        }
        return events;
    }

    static List<String> funcs(String alias) {
        List<String> funcs = new ArrayList<>();
        for (JSONObject event : events(alias)) funcs.add(event.getString("func"));
        return funcs;
    }

    static JSONObject last(String alias, String func) {
        JSONObject found = null;
        // Each later match replaces the earlier one, so this returns the latest event with that
        // func, or null when there is none.
        for (JSONObject event : events(alias)) if (func.equals(event.getString("func"))) found = event;
        return found;
    }
}
