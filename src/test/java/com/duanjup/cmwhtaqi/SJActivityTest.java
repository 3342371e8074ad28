/*
 * One Robolectric test of SJActivity. It checks that the WebView loads app_url, that the splash
 * bottom view exists, and that the activity registers itself as the current context. It checks
 * that callBack, called from a worker thread, reaches the WebView as a window.sjCallBack
 * JavaScript call once the main looper runs. It also checks that rmBGImgView removes the launch
 * background view.
 */
package com.duanjup.cmwhtaqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SJActivityTest {

    @Test
    public void startsWithPageAndHandsEventsToIt() throws Exception {
        SJActivity activity = Robolectric.buildActivity(SJActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(activity.getString(R.string.app_url), shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.findViewById(R.id.splashBottomView));
        assertTrue(SJActivity.getCurrentContext() == activity);

        JSONObject data = new JSONObject();
        data.put("code", 0);
        // callBack is called off the main thread. The worker is joined and the looper idled, and
        // only then is the evaluated JavaScript checked.
        Thread worker = new Thread(() -> SJActivity.callBack("showSplashAd", data));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.sjCallBack(\"showSplashAd\",{\"code\":0})",
                shadowOf(webView).getLastEvaluatedJavascript());

        assertNotNull(activity.findViewById(R.id.launch_bg_view));
        // The background view is still present before this call and is gone only after the main
        // looper has run.
        SJActivity.rmBGImgView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.launch_bg_view));
    }
}
