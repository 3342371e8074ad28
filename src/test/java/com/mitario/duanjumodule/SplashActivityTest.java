/*
 * Checks the launch splash in two cases. In the first, a launch starts SplashActivity with the
 * splash slot string from resources as its codeId. The splash then puts one ad view in its root,
 * reports the ad's events under the showSplashAd alias and finishes once the ad is over. In the
 * second, a splash given an empty codeId finishes at once and never asks for an ad. AdPage gives
 * the launching activity, moves looper time with idle and reads back the events the page received.
 */
package com.mitario.duanjumodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.duanjup.cmwhtaqi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The launch splash, answered by the ad SDK stand-in (stubs/com/bytedance/sdk/openadsdk). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchShowsSplashAdFromStandInAdServiceThenCloses() {
        AdPage page = new AdPage();
        // The launch is read from the shadow's queue of started activities. Its codeId is checked
        // against the resource string before the splash is built from the same intent.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page.activity.getString(R.string.splash_ad_code_id), started.getStringExtra("codeId"));

        // Building from the captured intent, not a new one, means the splash sees exactly the
        // codeId extra that was just checked.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        // After one second of looper time the ad must already be shown. The SlotId the page was
        // told must be the codeId from the intent.
        AdPage.idle(1000);
        ViewGroup root = splash.findViewById(R.id.splashRootView);
        assertEquals(1, root.getChildCount());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashBottomView).getVisibility());
        assertEquals(started.getStringExtra("codeId"),
                AdPage.last("showSplashAd", "onSplashAdShow").getJSONObject("data").getString("SlotId"));

        // Five more seconds let the ad run out. The events must then have come in load, render,
        // show, close order, the ad view must have left the root, the launch background view must
        // be gone from the launching activity and the splash must be finishing.
        AdPage.idle(5000);
        assertEquals(Arrays.asList("onSplashLoadSuccess", "onSplashRenderSuccess", "onSplashAdShow", "onSplashAdClose"),
                AdPage.funcs("showSplashAd"));
        assertEquals(0, root.getChildCount());
        assertNull(page.activity.findViewById(R.id.launch_bg_view));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyCodeIdClosesScreenWithoutLoading() {
        AdPage page = new AdPage();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(page.activity, SplashActivity.class).putExtra("codeId", "")).setup();
        SplashActivity splash = controller.get();
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy(); // as Android closes a finishing screen
        // Looper time after the destroy would let any delayed load run, so the empty event list
        // shows that no load started later either.
        AdPage.idle(1000);
        assertEquals(Arrays.asList(), AdPage.funcs("showSplashAd"));
        assertNull(page.activity.findViewById(R.id.launch_bg_view));
        assertFalse(((ViewGroup) splash.findViewById(R.id.splashRootView)).getChildCount() > 0);
    }
}
