/*
 * Checks the splash commands in SJActivity's splash container. loadSplashAd renders without adding
 * any view, and showSplashAd adds the splash view and shows splashBottomView. A close, either
 * clicked or at the end of the countdown, removes both. A show without a load first loads with the
 * splash_ad_code_id resource. Failed loads report onSplashLoadFail and leave the next show free to
 * run.
 */
package com.mitario.duanjumodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.duanjup.cmwhtaqi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The page's splash commands in SJActivity's splash container, answered by the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SJSplashAdTest {

    @Test
    public void loadThenShowFromStandInAdService() {
        AdPage page = new AdPage();
        ViewGroup container = page.activity.findViewById(R.id.splash_container);
        page.tool.loadSplashAd("{\"codeId\":\"887000123\"}", "splash");
        AdPage.idle(1000);
        assertEquals(Arrays.asList("onSplashLoadSuccess", "onSplashRenderSuccess"), AdPage.funcs("splash"));
        // Loading alone adds nothing to the container until the show.
        assertEquals(0, container.getChildCount());

        page.tool.showSplashAd("{}", "splash");
        AdPage.idle(100);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.splashBottomView).getVisibility());
        // The shown ad's SlotId is the codeId given to the load.
        assertEquals("887000123", AdPage.last("splash", "onSplashAdShow").getJSONObject("data").getString("SlotId"));
        // The first child's click reports onSplashAdClick; the second child's click closes,
        // removing the view and hiding splashBottomView.
        assertTrue(((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick());
        assertTrue(((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick());
        AdPage.idle(100);
        assertEquals(Arrays.asList("onSplashLoadSuccess", "onSplashRenderSuccess", "onSplashAdShow",
                "onSplashAdClick", "onSplashAdClose"), AdPage.funcs("splash"));
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, page.activity.findViewById(R.id.splashBottomView).getVisibility());
    }

    @Test
    public void showAloneLoadsShowsAndClosesOnCountdown() {
        AdPage page = new AdPage();
        ViewGroup container = page.activity.findViewById(R.id.splash_container);
        page.tool.showSplashAd("{}", "splash");
        AdPage.idle(1000);
        assertEquals(1, container.getChildCount());
        assertEquals(page.activity.getString(R.string.splash_ad_code_id),
                AdPage.last("splash", "onSplashAdShow").getJSONObject("data").getString("SlotId"));
        // Five seconds let the countdown end, which closes the splash without a click.
        AdPage.idle(5000);
        assertEquals(Arrays.asList("onSplashLoadSuccess", "onSplashRenderSuccess", "onSplashAdShow", "onSplashAdClose"),
                AdPage.funcs("splash"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void failedLoadReportsErrorAndLetsTheNextShowRun() {
        AdPage page = new AdPage();
        ViewGroup container = page.activity.findViewById(R.id.splash_container);
        page.tool.showSplashAd("{\"codeId\":\"\"}", "splash");
        AdPage.idle(1000);
        assertEquals(Arrays.asList("onSplashLoadFail"), AdPage.funcs("splash"));
        // An empty codeId fails with code -1 at the top level of the event.
        assertEquals(-1, AdPage.last("splash", "onSplashLoadFail").getIntValue("code"));

        // an ad SDK stand-in that cannot start (no app id) fails the show the same way
        ReflectionHelpers.setStaticField(TTAdSdk.class, "sReady", false);
        Bundle metaData = shadowOf(page.activity.getPackageManager())
                .getInternalMutablePackageInfo(page.activity.getPackageName()).applicationInfo.metaData;
        // The app id is kept so it can be put back after the failing show.
        String appId = metaData.getString("adnId");
        metaData.putString("adnId", "");
        page.tool.showSplashAd("{}", "splash");
        AdPage.idle(1000);
        assertEquals(Arrays.asList("onSplashLoadFail", "onSplashLoadFail"), AdPage.funcs("splash"));
        assertEquals(TTAdSdk.ERROR_NO_APP_ID,
                AdPage.last("splash", "onSplashLoadFail").getJSONObject("data").getIntValue("code"));
        // With the app id back, the next show can start the SDK.
        metaData.putString("adnId", appId);

        page.tool.showSplashAd("{}", "splash");
        AdPage.idle(1000);
        // Neither failure blocks the next show: it loads and adds the splash view.
        assertEquals(1, container.getChildCount());
    }
}
