/*
 * Checks how the player commands branch with no player, the content-SDK drama player or the
 * episode player open, and how the episode player handles the back key. Each command answers under
 * the alias passed with it and AdPage records the answer, so reading the newest event shows which
 * branch ran. The back test seeds the overlay's WebView history first, so that the first back has
 * somewhere to go.
 */
package com.mitario.duanjumodule;

import static com.mitario.duanjumodule.MYMediaFragmentTest.awaitEpisode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.duanjup.cmwhtaqi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Branches of the player commands and the players' back key; the drama player runs on the content SDK's drama stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCommandsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void commandsReachTheDramaPlayerOrAnswerNoPlayerOpen() throws Exception {
        AdPage page = MYMediaFragmentTest.openApp();
        // openApp cleared both player references, so onPlay answers "no player open" instead of
        // reaching a player.
        page.tool.onPlay("{}", "none");
        assertEquals("no player open", MYMediaFragmentTest.lastEvent("none").getString("msg"));

        // The content-SDK player opens here; the later commands reach it and not the episode
        // player.
        page.tool.openCSJDramaDetailVC("{\"drama_id\":1035,\"freeSets\":[1]}", "csj");
        awaitEpisode("csj", "onDPVideoPlay", 1);
        // pause and resume tap the SDK player (a tap Robolectric does not deliver) and report once each
        page.tool.pausePlay("{}", "cmd");
        page.tool.resumePlay("{}", "cmd");
        // A second resume while already playing reports nothing more, so each func is counted
        // once.
        page.tool.resumePlay("{}", "cmd");
        assertEquals(1, Collections.frequency(AdPage.funcs("csj"), "pausePlay"));
        assertEquals(1, Collections.frequency(AdPage.funcs("csj"), "resumePlay"));
        // An empty URL list is answered with code -1.
        page.tool.upadateVideoUrls("{\"urls\":[]}", "urls");
        assertEquals(-1, MYMediaFragmentTest.lastEvent("urls").getIntValue("code"));
        // addWebView without a url is answered with "no url".
        page.tool.addWebView("{}", "web");
        assertEquals("no url", MYMediaFragmentTest.lastEvent("web").getString("msg"));
        // Closing keeps this player from staying in the statics for later tests.
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);
    }

    @Test
    public void backGoesBackInTheWebOverlayBeforeItClosesThePlayer() throws Exception {
        AdPage page = MYMediaFragmentTest.openApp();
        String url = MYMediaFragmentTest.wav(folder, "e1.wav", 300);
        page.tool.openDramaDetailVC("{\"urls\":[\"" + url + "\"],\"freeSets\":[1],\"total\":1}", "drama");
        awaitEpisode("drama", "onDPVideoPlay", 1);
        page.tool.addWebView("{\"url\":\"file:///android_asset/index.html\"}", "web");
        assertEquals("addWebView", MYMediaFragmentTest.lastEvent("web").getString("msg"));
        ViewGroup web = DuanJuTool.mMediaFragment.getView().findViewById(R.id.webRootView);
        WebView overlay = (WebView) web.getChildAt(0);
        // Two history entries let the overlay go back, so the first back press is taken by the
        // WebView.
        shadowOf(overlay).pushEntryToHistory("file:///android_asset/index.html");
        shadowOf(overlay).pushEntryToHistory("file:///android_asset/index.html#unlock");

        Dialog dialog = DuanJuTool.mMediaFragment.getDialog();
        // The first press goes back once in the overlay and keeps the player; the second closes
        // it, reporting onDPClose and clearing mMediaFragment.
        back(dialog);
        assertEquals(1, shadowOf(overlay).getGoBackInvocations());
        assertNotNull(DuanJuTool.mMediaFragment);
        back(dialog);
        assertNotNull(AdPage.last("drama", "onDPClose"));
        assertNull(DuanJuTool.mMediaFragment);
    }

    /**
     * Sends both the down and the up of a back press, as a real key would arrive, then idles so a
     * dismissal can run.
     */
    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AdPage.idle(100);
    }
}
