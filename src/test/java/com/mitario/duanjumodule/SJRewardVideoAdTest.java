/*
 * Checks the reward video commands. A load caches an ad, and a show adds a cover view over the
 * activity content and reports playback, reward and close. A watchdog closes a show that never
 * starts. SJRewardVideoAd keeps its state in static flags and a handler, and TTAdSdk keeps a ready
 * flag, so the Before method resets them by reflection. Time passes only by idling the main
 * looper.
 */
package com.mitario.duanjumodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The page's reward video commands, answered by the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SJRewardVideoAdTest {

    /** Robolectric keeps static fields between tests: start each one as a fresh process would. */
    @Before
    public void freshProcess() throws Exception {
        // The names must match the private static fields, or getDeclaredField throws
        // NoSuchFieldException.
        setStatic(SJRewardVideoAd.class, "isRunningAd", false);
        setStatic(SJRewardVideoAd.class, "isShowAd", false);
        setStatic(SJRewardVideoAd.class, "hasRewardAd", false);
        setStatic(SJRewardVideoAd.class, "mHandler", null);
        // A false sReady makes the SDK start again, which the watchdog test needs in order to fail
        // that start.
        setStatic(TTAdSdk.class, "sReady", false);
    }

    /**
     * setAccessible opens private fields, and set with a null target works because the fields are
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * android.R.id.content is the activity's content frame, where the cover view is added.
     */
    private static ViewGroup content(AdPage page) {
        return page.activity.findViewById(android.R.id.content);
    }

    @Test
    public void loadThenShowRewardsClosesAndReloads() {
        AdPage page = new AdPage();
        int before = content(page).getChildCount();
        page.tool.loadRewardVideoAd("{\"codeId\":\"956000777\"}", "reward");
        AdPage.idle(1000);
        // A load alone reports load and both cache callbacks; nothing is shown yet.
        assertEquals(Arrays.asList("onRewardVideoAdLoad", "onRewardCached", "onRewardCached1"), AdPage.funcs("reward"));

        page.tool.showRewardVideoAd("{\"codeId\":\"956000888\"}", "reward");
        AdPage.idle(100);
        assertEquals(before + 1, content(page).getChildCount());
        // The show uses the cached ad, so SlotId is the load's 956000777, not the show's
        // 956000888.
        assertEquals("956000777",
                AdPage.last("reward", "onRewardVideoCached").getJSONObject("data").getString("SlotId"));
        // Ten seconds let the video finish; the cover's second child is the close control.
        AdPage.idle(10000);
        ViewGroup cover = (ViewGroup) content(page).getChildAt(before);
        assertTrue(cover.getChildAt(1).performClick());
        AdPage.idle(1000);
        List<String> funcs = AdPage.funcs("reward");
        // subList from 3 skips the three load events; after onAdClose a new load starts at once.
        assertEquals(Arrays.asList("onRewardVideoCached", "onAdShow", "onVideoComplete", "onRewardArrived", "onAdClose",
                "onRewardVideoAdLoad", "onRewardCached", "onRewardCached1"), funcs.subList(3, funcs.size()));
        assertEquals(before, content(page).getChildCount());

        page.tool.showRewardVideoAd("{}", "reward");
        AdPage.idle(100);
        // The reload after close used the codeId of the earlier show, 956000888, although this
        // show passes none.
        assertEquals("956000888",
                AdPage.last("reward", "onRewardVideoCached").getJSONObject("data").getString("SlotId"));
    }

    @Test
    public void showAloneLoadsAndShowsOnceCached() {
        AdPage page = new AdPage();
        int before = content(page).getChildCount();
        // With nothing cached, a show loads first with the default ad_code_id resource, then
        // shows.
        page.tool.showRewardVideoAd("{}", "reward");
        AdPage.idle(1000);
        assertEquals(Arrays.asList("onRewardVideoAdLoad", "onRewardCached", "onRewardCached1", "onRewardVideoCached",
                "onAdShow"), AdPage.funcs("reward"));
        assertEquals(page.activity.getString(com.duanjup.cmwhtaqi.R.string.ad_code_id),
                AdPage.last("reward", "onRewardVideoCached").getJSONObject("data").getString("SlotId"));
        assertEquals(before + 1, content(page).getChildCount());
        // Twenty seconds with no onAdClose: once the ad is showing, the watchdog does not close
        // it.
        AdPage.idle(20000);
        assertFalse(AdPage.funcs("reward").contains("onAdClose"));
    }

    @Test
    public void watchdogClosesAfter20sWhenTheAdSdkCannotStart() throws Exception {
        AdPage page = new AdPage();
        // An empty adnId in the app metadata makes the SDK start fail, since Before set sReady to
        // false.
        shadowOf(page.activity.getPackageManager()).getInternalMutablePackageInfo(page.activity.getPackageName())
                .applicationInfo.metaData.putString("adnId", "");
        page.tool.showRewardVideoAd("{}", "reward");
        // Nothing is reported before 20 s; the watchdog's onAdClose arrives within the next
        // second.
        AdPage.idle(19000);
        assertEquals(Arrays.asList(), AdPage.funcs("reward"));
        AdPage.idle(1000);
        assertEquals(Arrays.asList("onAdClose"), AdPage.funcs("reward"));
    }

    @Test
    public void loadErrorReportsCodeStopsWatchdogAndFreesTheNextShow() {
        AdPage page = new AdPage();
        // An empty codeId fails the load with ERROR_NO_CODE_ID; 21 s of idling shows the watchdog
        // reports nothing after it.
        page.tool.showRewardVideoAd("{\"codeId\":\"\"}", "reward");
        AdPage.idle(21000);
        assertEquals(Arrays.asList("onError"), AdPage.funcs("reward"));
        assertEquals(TTAdManager.ERROR_NO_CODE_ID, AdPage.last("reward", "onError").getIntValue("code"));

        // The failed show did not leave the class busy: the next show loads and reports onAdShow.
        page.tool.showRewardVideoAd("{}", "reward");
        AdPage.idle(1000);
        assertTrue(AdPage.funcs("reward").contains("onAdShow"));
    }
}
