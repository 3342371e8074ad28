/*
 * Drives the episode player end to end through the page commands on DuanJuTool, and holds helpers
 * the other player tests reuse. Tests write silent WAV episodes into a temporary folder and open
 * the player with them. They then poll AdPage's recorded events with await and awaitEpisode while
 * the main looper runs, because the player reports from its own threads. DuanJuTool's static
 * player references outlive a Robolectric test, so openApp clears them first. The one test walks a
 * single session in order: play, pause, seek, resume, unlock, new free sets and URLs, collect,
 * episode selector, web overlay, then close.
 */
package com.mitario.duanjumodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.mitario.duanjumodule.video.MYMediaFragment;
import com.mitario.duanjumodule.video.VideoPlayManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The episode player (MYMediaFragment) opened by the page command openDramaDetailVC, playing
 * short WAV episodes with ExoPlayer; its banner comes from the ad SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MYMediaFragmentTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so names like e1.wav can repeat
     * across tests and classes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the app; a player an earlier test left open on its own activity is forgotten. */
    static AdPage openApp() {
        // Commands go to whichever player these statics hold, so a stale one from an earlier test
        // would receive them; both are cleared.
        DuanJuTool.mMediaFragment = null;
        DuanJuTool.mAdMediaFragment = null;
        return new AdPage();
    }

    /** A WAV file of silence, 8 kHz mono 16-bit. */
    static String wav(TemporaryFolder folder, String name, int millis) throws IOException {
        // At 8000 samples per second a millisecond holds 8 samples, so 4000 ms gives 32000
        // samples, or 64000 data bytes.
        int samples = 8 * millis;
        // 44 bytes is the standard PCM WAV header, followed by two bytes per 16-bit sample; RIFF
        // fields are little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 header bytes plus the data. The
        // format fields are PCM (1), one channel, 8000 Hz, byte rate 16000 (8000 × 2), block align
        // 2 and 16 bits. The sample bytes are left zero, so the audio is silence.
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        // Returned as a file URL so the player loads it like any episode link.
        return "file://" + file.getAbsolutePath();
    }

    /** Lets the main looper and the player's own threads run until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 5 ms real sleep plus 20 ms of looper time, about 8 s of looper time
        // in all; the real sleep gives the player's background threads time to post their
        // callbacks.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            AdPage.idle(20);
        }
        // Checks once more after the loop, so a condition first met in the last round still passes
        // and anything else fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The last event func under the alias is this one, about this episode (1-based). */
    static void awaitEpisode(String alias, String func, int episode) throws InterruptedException {
        await(() -> {
            JSONObject event = AdPage.last(alias, func);
            // The newest event under the func must exist and carry this 1-based index in its data,
            // so an older event for another episode keeps the wait going.
            return event != null && event.getJSONObject("data").getIntValue("index") == episode;
        });
    }

    /**
     * Returns the newest event recorded under the alias; with no events the get throws.
     */
    static JSONObject lastEvent(String alias) {
        java.util.List<JSONObject> events = AdPage.events(alias);
        return events.get(events.size() - 1);
    }

    /** The feed-ad events the players' ad pages passed on, oldest first. */
    static java.util.List<String> feedFuncs() {
        java.util.List<String> funcs = new java.util.ArrayList<>();
        for (JSONObject event : AdPage.events("openDramaDetailVC")) {
            if ("feedAd".equals(event.getString("type"))) funcs.add(event.getString("func"));
        }
        return funcs;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * if none matches.
     */
    static View find(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) child).getText())) return child;
            // A matching child group is searched twice, once to test and once to return the hit.
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) return find((ViewGroup) child, text);
        }
        return null;
    }

    /**
     * Root view of the episode player DuanJuTool holds; throws NullPointerException when no player
     * is open.
     */
    static View fragment() {
        return DuanJuTool.mMediaFragment.getView();
    }

    @Test
    public void playsUnlocksSeeksAndClosesThroughPageCommands() throws Exception {
        AdPage page = MYMediaFragmentTest.openApp();
        // Only episode 1 is free out of 3; the banner is on, the feed ad is off, and webView.url
        // sets the page loaded into the overlay.
        JSONObject options = JSONObject.parseObject("{\"freeSets\":[1],\"total\":3,\"index\":1,\"title\":\"Drama\","
                + "\"cover_image\":\"\",\"banner\":{\"open_banner\":1,\"codeId\":\"945000111\"},"
                + "\"feed_ad\":{\"open_feed_ad\":0},\"webView\":{\"url\":\"file:///android_asset/index.html\"}}");
        // Episode 1 lasts 4000 ms, which leaves room to seek to 3500; episodes 2 and 3 last 600
        // ms, so completions come quickly.
        options.put("urls", Arrays.asList(wav(folder, "e1.wav", 4000), wav(folder, "e2.wav", 600), wav(folder, "e3.wav", 600)));
        page.tool.openDramaDetailVC(options.toJSONString(), "drama");
        VideoPlayManager player = VideoPlayManager.getInstance(page.activity);
        awaitEpisode("drama", "onDPVideoPlay", 1);
        MYMediaFragment fragment = DuanJuTool.mMediaFragment;
        View root = fragment.getView();
        assertEquals("Drama", ((android.widget.TextView) root.findViewById(R.id.label)).getText().toString());

        // pause (Robolectric's audio track plays at once), seek while paused, resume
        page.tool.pausePlay("{}", "cmd");
        // isPlaying is a static flag, so it is read without the fragment instance.
        assertFalse(MYMediaFragment.isPlaying);
        assertEquals("pausePlay", AdPage.last("drama", "pausePlay").getString("func"));
        SeekBar seekBar = root.findViewById(R.id.seekBar);
        // The seek bar only gets its range once the duration is known; waiting for both keeps the
        // seek from being clamped to an unset maximum.
        await(() -> player.getDuration() == 4000 && seekBar.getMax() == 4000);
        await(() -> ((ViewGroup) root.findViewById(R.id.banner_ad)).getChildCount() == 1);
        // Robolectric does not turn setProgress into a drag, so the test calls the start and stop
        // handlers itself; the position 3500 afterwards shows that the stop handler is what seeks.
        SeekBar.OnSeekBarChangeListener seek = ((ShadowSeekBar) shadowOf(seekBar)).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(3500);
        seek.onStopTrackingTouch(seekBar);
        assertEquals(3500, player.getCurrentPosition());
        page.tool.resumePlay("{}", "cmd");
        assertTrue(MYMediaFragment.isPlaying);

        // episode 1 ends, episode 2 is locked: the page is asked for an ad, onPlay unlocks it
        awaitEpisode("drama", "onDPVideoCompletion", 1);
        // Episode 2 is not in freeSets [1], so after episode 1 completes the player asks the page
        // for an ad with showAdIfNeeded for index 2 instead of playing it.
        awaitEpisode("drama", "showAdIfNeeded", 2);
        // The reply goes to the alias passed with the command, here unlock, with msg onPlay;
        // episode 2 then starts.
        page.tool.onPlay("{\"freeSets\":[2]}", "unlock");
        assertEquals("onPlay", lastEvent("unlock").getString("msg"));
        awaitEpisode("drama", "onDPVideoPlay", 2);

        // new free episodes and URLs, then a jump to episode 3, which plays the new URL
        page.tool.upadateFreeSets("{\"freeSets\":[1,2,3]}", "cmd");
        String longer = wav(folder, "e3b.wav", 900);
        // Every URL is the new 900 ms file, so a duration of 900 instead of 600 proves episode 3
        // plays a replaced URL.
        page.tool.upadateVideoUrls("{\"urls\":[\"" + longer + "\",\"" + longer + "\",\"" + longer + "\"]}", "urls");
        assertEquals("upadateVideoUrls", lastEvent("urls").getString("msg"));
        page.tool.setCurrentDramaIndex("{\"index\":3}", "cmd");
        awaitEpisode("drama", "onDPVideoPlay", 3);
        await(() -> player.getDuration() == 900);

        // collect, then the selector moves back to episode 1
        root.findViewById(R.id.collectButton).performClick();
        // A single tap sets isCollect to true in the collect event.
        assertTrue(AdPage.last("drama", "collect").getBooleanValue("isCollect"));
        root.findViewById(R.id.xuanjiButton).performClick();
        AdPage.idle(100);
        // The selector opens as a dialog fragment tagged SJDialogFragment; idling lets the
        // fragment transaction commit.
        SJDialogFragment selector = (SJDialogFragment) page.activity.getSupportFragmentManager().findFragmentByTag("SJDialogFragment");
        // Episode cells are tagged with their number; cell 3's parent holding 3 children means one
        // cell per episode for a total of 3.
        assertEquals(3, ((ViewGroup) selector.getView().findViewWithTag(3).getParent()).getChildCount());
        selector.getView().findViewWithTag(1).performClick();
        awaitEpisode("drama", "onDPVideoPlay", 1);
        // Picking a cell dismisses the selector and clears the static reference.
        assertNull(MYMediaFragment.sjDialogFragment);

        // the web overlay: a page that fails to load brings up the unlock button
        ViewGroup web = root.findViewById(R.id.webRootView);
        // The overlay WebView is the first child of webRootView, loaded from webView.url in the
        // open options.
        WebView overlay = (WebView) web.getChildAt(0);
        assertEquals("file:///android_asset/index.html", shadowOf(overlay).getLastLoadedUrl());
        assertEquals(View.GONE, root.findViewById(R.id.jiesuo_button).getVisibility());
        // A load error through the four-argument callback is enough to show the unlock button.
        shadowOf(overlay).getWebViewClient().onReceivedError(overlay, -2, "failed", "file:///x");
        assertEquals(View.VISIBLE, root.findViewById(R.id.jiesuo_button).getVisibility());

        // Closing reports onDPClose, clears mMediaFragment and empties the overlay container.
        page.tool.closeVC("{}", "cmd");
        AdPage.idle(100);
        assertNotNull(AdPage.last("drama", "onDPClose"));
        assertNull(DuanJuTool.mMediaFragment);
        assertEquals(0, web.getChildCount());
    }
}
