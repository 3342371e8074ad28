/*
 * Tests of the drama player that openCSJDramaDetailVC opens. The tests drive playback by advancing
 * the main looper in episode-length steps through AdPage.idle. They then read which episode the
 * page was told about from the latest "csj" events. The player is reached through the static
 * DuanJuTool.mAdMediaFragment, which closeVC clears.
 */
package com.mitario.duanjumodule;

import static com.mitario.duanjumodule.MYMediaFragmentTest.awaitEpisode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.DPSdk;
import com.duanjup.cmwhtaqi.R;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The drama player (CSJAdMediaFragment) opened by openCSJDramaDetailVC on the content SDK's
 * drama stand-in (drama 1035 of the settings file, 30 s episodes), with banner and feed ads from
 * the ad SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CSJAdMediaFragmentTest {
    static final String EVENT = "IDPDramaListener";

    /**
     * This reads the index in the data of the latest event with the given func, and gives 0 when
     * no such event was sent.
     */
    static int episodeOf(String alias, String func) {
        JSONObject event = AdPage.last(alias, func);
        return event == null ? 0 : event.getJSONObject("data").getIntValue("index");
    }

    @Test
    public void blockedEpisodeWaitsForOnPlayAndFeedAdPagesSitBetween() throws Exception {
        AdPage page = MYMediaFragmentTest.openApp();
        // The drama starts at episode 2 of 10 with episodes 1 to 3 free, and turns on both the
        // banner and the feed ad.
        page.tool.openCSJDramaDetailVC("{\"drama_id\":1035,\"index\":2,\"total\":10,\"freeSets\":[1,2,3],\"title\":\"Drama\","
                + "\"banner\":{\"open_banner\":1,\"codeId\":\"945000111\"},"
                + "\"feed_ad\":{\"open_feed_ad\":1,\"feed_ad_indexs\":1,\"codeId\":\"956000333\"}}", "csj");
        awaitEpisode("csj", "onDPVideoPlay", 2);
        View root = DuanJuTool.mAdMediaFragment.getView();
        // The banner counts as loaded once its container holds one child.
        MYMediaFragmentTest.await(() -> ((ViewGroup) root.findViewById(R.id.banner_ad)).getChildCount() == 1);

        // episode 3 is a feed-ad slot: the ad pager shows the ad; moving on releases the episode
        AdPage.idle(30000);
        ViewPager2 adPager = root.findViewById(R.id.ad_viewpager);
        AdPage.idle(1000);
        assertEquals(View.VISIBLE, adPager.getVisibility());
        // While the ad shows, the play events still name episode 2.
        assertEquals(2, episodeOf("csj", "onDPVideoPlay"));
        assertEquals(Arrays.asList("onDrawFeedAdLoad", "onRenderSuccess", "onAdShow"), MYMediaFragmentTest.feedFuncs());
        // Moving the ad pager to item 2 without smooth scrolling moves past the ad. That hides the
        // pager and starts episode 3.
        adPager.setCurrentItem(2, false);
        AdPage.idle(100);
        assertEquals(3, episodeOf("csj", "onDPVideoPlay"));
        assertEquals(View.GONE, adPager.getVisibility());

        // episode 4 is locked: held until the page's onPlay
        AdPage.idle(30000);
        // When episode 3 ends, the page is asked about episode 4. Twenty more seconds do not start
        // it.
        assertEquals(4, episodeOf("csj", "showAdIfNeeded"));
        AdPage.idle(20000);
        assertEquals(3, episodeOf("csj", "onDPVideoPlay"));
        // onPlay with episode 4 in freeSets unlocks it, and it plays after a short idle.
        page.tool.onPlay("{\"freeSets\":[4]}", "unlock");
        AdPage.idle(100);
        assertEquals(4, episodeOf("csj", "onDPVideoPlay"));

        root.findViewById(R.id.collectButton).performClick();
        // The collect event sent on the click reports isCollect as true.
        assertTrue(AdPage.last("csj", "collect").getBooleanValue("isCollect"));

        // the selector moves the widget back to episode 1
        root.findViewById(R.id.xuanjiButton).performClick();
        AdPage.idle(100);
        // The episode selector is found by its fragment tag, and its episode buttons are found by
        // view tag.
        SJDialogFragment selector = (SJDialogFragment) page.activity.getSupportFragmentManager().findFragmentByTag("SJDialogFragment");
        selector.getView().findViewWithTag(1).performClick();
        AdPage.idle(100);
        assertEquals(1, episodeOf("csj", "onDPVideoPlay"));

        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);
        assertNotNull(AdPage.last("csj", "onDPClose"));
        assertNull(DuanJuTool.mAdMediaFragment);
    }

    /** Closed before the content SDK stand-in has started: its late start builds nothing, and the next open plays. */
    @Test
    public void closedBeforeTheSdkStartedOpensAgain() throws Exception {
        // Reflection resets the content SDK's started flag, so the player opens before the SDK has
        // started.
        ReflectionHelpers.setStaticField(DPSdk.class, "sStarted", false);
        AdPage page = MYMediaFragmentTest.openApp();
        page.tool.openCSJDramaDetailVC("{\"drama_id\":1035}", "csj");
        while (DuanJuTool.mAdMediaFragment.getView() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        page.tool.closeVC("{}", "cmd");
        // One second lets the late SDK start run after the close.
        AdPage.idle(1000);

        page.tool.openCSJDramaDetailVC("{\"drama_id\":1035}", "csj");
        awaitEpisode("csj", "onDPVideoPlay", 1);
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);
    }
}
