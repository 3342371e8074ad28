/*
 * Tests of SJFeedAd between episodes in both players. The episode player plays generated audio
 * files from a temporary folder, and the drama player plays drama 1035. The load state is a static
 * field, so it is reset before each test. Each test closes its player, so no player keeps posting
 * work after the test ends.
 */
package com.mitario.duanjumodule;

import static com.mitario.duanjumodule.MYMediaFragmentTest.await;
import static com.mitario.duanjumodule.MYMediaFragmentTest.awaitEpisode;
import static com.mitario.duanjumodule.MYMediaFragmentTest.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.duanjup.cmwhtaqi.R;
import com.mitario.duanjumodule.video.MYMediaFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * SJFeedAd between episodes, served by the ad SDK stand-in. The express feed ad in the drama
 * player is in CSJAdMediaFragmentTest; here the self-rendered one in the episode player, and a
 * failed load in each player.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdInPlayersTest {
    /**
     * The temporary folder holds the generated episode files and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshFeedAdState() {
        // SJFeedAd's static load state outlives a test; the episode player skips feed ads after a failure.
        SJFeedAd.loadState = 0;
    }

    /** Opens the episode player at episode 1 of 2, both free, episode 2 a feed-ad slot. */
    private void openEpisodePlayer(AdPage page, String feedCodeId) throws Exception {
        // These options turn the feed ad on with the given code id. The two URLs point to files
        // written in the temporary folder.
        JSONObject options = JSONObject.parseObject("{\"freeSets\":[1,2],\"total\":3,\"index\":1,"
                + "\"feed_ad\":{\"open_feed_ad\":1,\"feed_ad_indexs\":1,\"codeId\":\"" + feedCodeId + "\"}}");
        options.put("urls", Arrays.asList(wav(folder, "e1.wav", 300), wav(folder, "e2.wav", 300)));
        page.tool.openDramaDetailVC(options.toJSONString(), "drama");
        awaitEpisode("drama", "onDPVideoPlay", 1);
    }

    @Test
    public void selfRenderedFeedAdSitsBetweenEpisodesUntilSwipedPast() throws Exception {
        TTAdManager.setSelfRendered("956000444", true);
        AdPage page = MYMediaFragmentTest.openApp();
        openEpisodePlayer(page, "956000444");
        await(() -> MYMediaFragmentTest.feedFuncs().contains("onAdShow"));
        // The page at pager position 1, found by tag, is episode 2, and it holds the ad pager.
        View episode2 = DuanJuTool.mMediaFragment.getView().findViewById(R.id.viewpager2).findViewWithTag(1);
        ViewPager2 adPager = episode2.findViewById(R.id.ad_viewpager);
        assertEquals(View.VISIBLE, adPager.getVisibility());
        // The ad pager's first page holds exactly one rendered ad view.
        assertEquals(1, ((ViewGroup) ((ViewGroup) adPager.getChildAt(0)).getChildAt(0)).getChildCount());
        // While the ad is up, the latest event still names episode 1.
        assertEquals(1, MYMediaFragmentTest.lastEvent("drama").getJSONObject("data").getIntValue("index"));

        // Moving the ad pager to item 1 moves past the ad, and episode 2 then plays.
        adPager.setCurrentItem(1, false);
        awaitEpisode("drama", "onDPVideoPlay", 2);
        assertEquals(View.GONE, adPager.getVisibility());
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);
    }

    @Test
    public void closingWhileTheFeedAdLoadsDropsItsTimeout() throws Exception {
        // The static handler is cleared first, so the await below sees only the handler made by
        // this load.
        MYMediaFragment.feedAdHandler = null;
        AdPage page = MYMediaFragmentTest.openApp();
        openEpisodePlayer(page, "956000555");
        await(() -> MYMediaFragment.feedAdHandler != null);
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(9000); // the 8 s timeout would resume the closed player
    }

    @Test
    public void failedLoadResumesPlaybackInBothPlayers() throws Exception {
        AdPage page = MYMediaFragmentTest.openApp();
        // An empty code id makes the load fail. After onError, playback goes on to episode 2
        // without an ad.
        openEpisodePlayer(page, "");
        awaitEpisode("drama", "onDPVideoPlay", 2);
        assertTrue(MYMediaFragmentTest.feedFuncs().contains("onError"));
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);

        // The same failing feed ad is used in the drama player, with episodes 1 and 2 free.
        page.tool.openCSJDramaDetailVC("{\"drama_id\":1035,\"index\":1,\"total\":10,\"freeSets\":[1,2],"
                + "\"feed_ad\":{\"open_feed_ad\":1,\"feed_ad_indexs\":1,\"codeId\":\"\"}}", "csj");
        awaitEpisode("csj", "onDPVideoPlay", 1);
        // Thirty seconds end episode 1, and the further second lets episode 2 start despite the
        // failed ad.
        AdPage.idle(30000);
        AdPage.idle(1000);
        assertEquals(2, CSJAdMediaFragmentTest.episodeOf("csj", "onDPVideoPlay"));
        assertTrue(MYMediaFragmentTest.feedFuncs().contains("onError"));
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);
    }
}
