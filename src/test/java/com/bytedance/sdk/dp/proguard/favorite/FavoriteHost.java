/*
 * Test helper that runs a favourites page inside a Robolectric FragmentActivity. add gives the
 * page its params, commits its fragment into the content view and idles the main looper; recycler
 * and footerHint reach the page's list and its last row; profile builds the JSON profile data that
 * tests feed to DPHomePageViewModel, and reports reads back what was logged under the
 * ReportManager tag.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.business.base.BaseMvvmFragment;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.adapter.VideoHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hosts a favourites page as the SDK hands it out: its AndroidX face added to a plain FragmentActivity. */
final class FavoriteHost {

    /**
     * setup takes the activity through create, start and resume, so fragments can be added
     * straight away.
     */
    final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    final FragmentActivity activity = controller.get();

    <P extends BaseMvvmFragment<?, DPWidgetUserProfileParam>> P add(P page, boolean backStack) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("from", "test");
        page.setParams(new DPWidgetUserProfileParam(), extra);
        FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page.getFragment());
        if (backStack) {
            // On the back stack, a back press pops the page.
            t.addToBackStack(null);
        }
        t.commit();
        // commit is asynchronous, so the looper is idled before the page is used.
        settle();
        return page;
    }

    static void settle() {
        // Runs main-looper work due within the next 2 simulated seconds, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    RecyclerView recycler() {
        return activity.findViewById(R.id.ttdp_favorite_video_recycler_view);
    }

    /** The footer's hint, scrolled into view. */
    TextView footerHint() {
        RecyclerView rv = recycler();
        // The footer is the adapter's last item.
        int last = rv.getAdapter().getItemCount() - 1;
        // Scrolling and settling make sure the footer is bound, since
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        rv.scrollToPosition(last);
        settle();
        return ((VideoHolder.FooterHolder) rv.findViewHolderForAdapterPosition(last)).hintText;
    }

    /** Data of the content SDK's profile service stand-in: videos "id:author" or "id:author:x" (unavailable). */
    static JSONObject profile(int pageSize, String key, String... videos) {
        JSONArray list = new JSONArray();
        for (String v : videos) {
            // For example 2:b:x gives group_id 2, title video 2, author b and unavailable true,
            // while 1:a gives unavailable false.
            String[] f = v.split(":");
            JSONObject o = new JSONObject();
            o.put("group_id", Long.parseLong(f[0]));
            o.put("title", "video " + f[0]);
            o.put("author_id", f[1]);
            o.put("unavailable", f.length > 2);
            list.add(o);
        }
        JSONObject profile = new JSONObject();
        // key names the list, such as liked.
        profile.put("page_size", pageSize);
        profile.put(key, list);
        return profile;
    }

    /** Reports sent to the content SDK's report service stand-in. */
    static List<String> reports() {
        List<String> out = new ArrayList<>();
        // Log lines under the ReportManager tag are the reports sent, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportManager")) {
            out.add(item.msg);
        }
        return out;
    }
}
