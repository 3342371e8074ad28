/*
 * Checks the banner area of an open episode player while the page loads, shows, replaces and
 * closes banners. Each test opens the player with one locked episode and the banner on, then
 * drives the banner commands. Callbacks of the banner opened with the player are recorded under
 * openDramaDetailVC, and a banner from loadBannerAd or showBannerAd reports under that command's
 * alias. The After method closes the player, because DuanJuTool's statics would otherwise carry it
 * into the next test.
 */
package com.mitario.duanjumodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.mitario.duanjumodule.video.MYMediaFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The banner in an open player, through the page's banner commands, answered by the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SJBannerAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Closes the player the test opened: its statics outlive the test. */
    @After
    public void closePlayer() {
        // closeVC is static and is called only while a player is held.
        if (DuanJuTool.mMediaFragment != null) MYMediaFragment.closeVC();
        AdPage.idle(100);
    }

    /** Opens the episode player (its one episode locked) with its banner on; returns the player's banner area. */
    private ViewGroup openPlayerWithBanner(AdPage page) throws Exception {
        // The file stays empty; the tests only need the banner.
        File episode = folder.newFile("e1.wav");
        JSONObject banner = new JSONObject();
        banner.put("open_banner", 1);
        banner.put("codeId", "945000111");
        JSONObject options = new JSONObject();
        options.put("urls", Collections.singletonList("file://" + episode.getAbsolutePath()));
        // An empty freeSets leaves the single episode locked.
        options.put("freeSets", Collections.emptyList());
        options.put("total", 1);
        options.put("index", 1);
        options.put("banner", banner);
        page.tool.openDramaDetailVC(options.toJSONString(), "drama");
        // One second of looper time lets the banner's load, render and show callbacks all arrive
        // before the area is read.
        AdPage.idle(1000);
        return DuanJuTool.mMediaFragment.getView().findViewById(R.id.banner_ad);
    }

    @Test
    public void showClickAndCloseInTheOpenPlayer() throws Exception {
        AdPage page = new AdPage();
        ViewGroup area = openPlayerWithBanner(page);
        // The banner opened with the player reports under openDramaDetailVC, not under the drama
        // alias.
        assertEquals(Arrays.asList("onNativeExpressAdLoad", "onRenderSuccess", "onAdShow"),
                AdPage.funcs("openDramaDetailVC"));
        assertEquals(1, area.getChildCount());
        // The first banner's view is kept so it can be clicked after it has been replaced.
        ViewGroup first = (ViewGroup) area.getChildAt(0);

        // A new load replaces the banner; its height of 150 is applied to the new view's layout
        // params.
        page.tool.loadBannerAd("{\"codeId\":\"945000222\",\"width\":600,\"height\":150}", "banner");
        AdPage.idle(1000);
        first.getChildAt(0).performClick(); // the replaced banner was released: no click reaches the page
        assertEquals(Arrays.asList("onNativeExpressAdLoad", "onRenderSuccess", "onAdShow"), AdPage.funcs("banner"));
        assertEquals(1, area.getChildCount());
        assertEquals(150, area.getChildAt(0).getLayoutParams().height);
        // The banner view's first child is clickable, and its click is reported as onAdClicked.
        assertTrue(((ViewGroup) area.getChildAt(0)).getChildAt(0).performClick());

        // closeBannerAd empties the area and reports onClose under the banner alias.
        page.tool.closeBannerAd("{}", "banner");
        AdPage.idle(100);
        assertEquals(Arrays.asList("onNativeExpressAdLoad", "onRenderSuccess", "onAdShow", "onAdClicked", "onClose"),
                AdPage.funcs("banner"));
        assertEquals(0, area.getChildCount());
    }

    @Test
    public void aPlayerOpenedWithoutBannerAfterOneWithItShowsNone() throws Exception {
        AdPage page = new AdPage();
        openPlayerWithBanner(page);
        MYMediaFragment.closeVC();
        AdPage.idle(100);
        // Counts the events so far, so the second open can be shown to add none.
        int events = AdPage.funcs("openDramaDetailVC").size();
        // These options have no banner key, and the URL need not exist.
        page.tool.openDramaDetailVC("{\"urls\":[\"file:///none.wav\"],\"freeSets\":[],\"total\":1}", "drama");
        AdPage.idle(1000);
        // No new events means the second player did not reuse the first player's banner settings.
        assertEquals(events, AdPage.funcs("openDramaDetailVC").size());
        assertEquals(0, ((ViewGroup) DuanJuTool.mMediaFragment.getView().findViewById(R.id.banner_ad)).getChildCount());
    }

    @Test
    public void dislikeChoiceRemovesTheBannerOnlyWithCanClose() throws Exception {
        AdPage page = new AdPage();
        ViewGroup area = openPlayerWithBanner(page);
        // With can_close false, a dislike choice is reported but the banner stays.
        page.tool.showBannerAd("{\"codeId\":\"945000333\",\"can_close\":false}", "banner");
        AdPage.idle(1000);
        // The banner view's second child opens the dislike dialog (onShow), and choosing an item
        // reports onSelected.
        assertTrue(((ViewGroup) area.getChildAt(0)).getChildAt(1).performClick());
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AdPage.idle(100);
        assertEquals(Arrays.asList("onNativeExpressAdLoad", "onRenderSuccess", "onAdShow", "onShow", "onSelected"),
                AdPage.funcs("banner"));
        assertEquals(1, area.getChildCount());

        page.tool.showBannerAd("{\"codeId\":\"945000333\",\"can_close\":true}", "banner2");
        AdPage.idle(1000);
        assertTrue(((ViewGroup) area.getChildAt(0)).getChildAt(1).performClick());
        // With can_close true, choosing item 1 also reports onClose with code 1 and removes the
        // banner.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AdPage.idle(100);
        assertEquals(Arrays.asList("onNativeExpressAdLoad", "onRenderSuccess", "onAdShow", "onShow", "onSelected", "onClose"),
                AdPage.funcs("banner2"));
        assertEquals(1, AdPage.last("banner2", "onClose").getJSONObject("data").getIntValue("code"));
        assertEquals(0, area.getChildCount());
    }
}
