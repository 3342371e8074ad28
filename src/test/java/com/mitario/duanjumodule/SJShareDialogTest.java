/*
 * Checks the share button in both players. Each press opens a dialog tagged SJDialogFragment, and
 * tapping a target label reports shareClick under the open player's alias. The episode player
 * reports type myVideo and the content-SDK player reports IDPDramaListener, each with session or
 * timeline as the data type. The first player is closed before the second opens, so the button and
 * its callback belong to the player being checked.
 */
package com.mitario.duanjumodule;

import static com.mitario.duanjumodule.MYMediaFragmentTest.awaitEpisode;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.duanjup.cmwhtaqi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share dialog from each player's share button; the drama player runs on the content SDK's drama stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SJShareDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the share dialog from the open player, taps the target, returns the type the page got. */
    private static String share(AdPage page, View player, String target, String alias, String type) {
        player.findViewById(R.id.shareButton).performClick();
        AdPage.idle(100);
        // The share dialog is found by the same tag the episode selector uses.
        SJShareDialog dialog = (SJShareDialog) page.activity.getSupportFragmentManager().findFragmentByTag("SJDialogFragment");
        // The target is matched by its label text anywhere in the dialog's view tree.
        MYMediaFragmentTest.find((ViewGroup) dialog.getView(), target).performClick();
        AdPage.idle(100);
        // Joins the event's type and its data's type as "outer/inner" for a single comparison.
        return AdPage.last(alias, "shareClick").getString("type") + "/" + AdPage.last(alias, "shareClick").getJSONObject("data").getString("type");
    }

    @Test
    public void eachTargetReachesTheOpenPlayersCallback() throws Exception {
        AdPage page = MYMediaFragmentTest.openApp();
        String url = MYMediaFragmentTest.wav(folder, "e1.wav", 300);
        page.tool.openDramaDetailVC("{\"urls\":[\"" + url + "\"],\"freeSets\":[1],\"total\":1}", "drama");
        awaitEpisode("drama", "onDPVideoPlay", 1);
        View player = DuanJuTool.mMediaFragment.getView();
        assertEquals("myVideo/session", share(page, player, "微信好友", "drama", "session"));
        assertEquals("myVideo/timeline", share(page, player, "朋友圈", "drama", "timeline"));
        // Closing clears mMediaFragment before the content-SDK player opens.
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);

        page.tool.openCSJDramaDetailVC("{\"drama_id\":1035,\"freeSets\":[1]}", "csj");
        awaitEpisode("csj", "onDPVideoPlay", 1);
        // The content-SDK player is held in mAdMediaFragment, not mMediaFragment.
        player = DuanJuTool.mAdMediaFragment.getView();
        assertEquals("IDPDramaListener/session", share(page, player, "微信好友", "csj", "session"));
        assertEquals("IDPDramaListener/timeline", share(page, player, "朋友圈", "csj", "timeline"));
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);
    }
}
