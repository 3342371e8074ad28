/*
 * Robolectric tests of NewsTabsFragment. Each test loads channel settings through NewsConfig.init,
 * adds the page to a FragmentActivity, and idles the main looper. It then reads the tab strip
 * titles, the ViewPager state and the child pages' arguments. The pages and the ad store log lines
 * such as "visible news_tech 2", which give an event, a category and a tab index. Comparing these
 * lists shows which page received each forwarded refresh, scroll and visibility change, and in
 * what order. TabLifecycle records visibility under params.hashCode().
 */
package com.bytedance.sdk.dp.proguard.newstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.event.PersonalRecChangedEvent;
import com.bytedance.sdk.dp.proguard.settings.NewsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The news tabs screen hosted as the content SDK would: settings read from the assets file (as
 * DPSdk.init does, content SDK stand-in NewsConfig), the page added to a plain FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsFragmentTest {
    /**
     * This is the settings asset read by the tests that expect five channels. A name with no such
     * asset gives no channels, as the empty-pager test shows.
     */
    private static final String SETTINGS = "SDK_Setting_YOUR_APP_ID.json";

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity.
     */
    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity activity = controller.get();

    /**
     * getDefaultCategory is overridden so that the tab selected at start is the given category.
     * commitNow attaches the page at once, and idling runs whatever it posted before the caller
     * asserts.
     */
    private NewsTabsFragment host(DPWidgetNewsParams params, String settings, final String category) {
        NewsConfig.init(activity, settings);
        NewsTabsFragment tabs = new NewsTabsFragment() {
            @Override
            protected String getDefaultCategory() {
                return category;
            }
        };
        tabs.setParams(params);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tabs.getFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private List<String> titles() {
        // The tab channel view's first child holds one TextView per tab, in tab order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ttdp_news_tab_channel)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * The lines of the two tags are collected one tag after the other, not interleaved: all
     * NewsFeedFragment lines come first, then all AdManager lines.
     */
    private List<String> logs() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewsFeedFragment")) {
            lines.add(item.msg);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void showsOneTabPerChannelAndForwardsToTheCurrentPage() {
        DPWidgetNewsParams params = new DPWidgetNewsParams();
        params.mOffscreenPageLimit = 2;
        NewsTabsFragment tabs = host(params, SETTINGS, "news_tech");

        assertEquals(Arrays.asList("推荐", "热点", "科技", "体育", "娱乐"), titles());
        ViewPager pager = activity.findViewById(R.id.ttdp_news_vp_content);
        // news_tech is the third channel, so the default category gives current item 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, pager.getOffscreenPageLimit());
        String[] categories = {"__all__", "news_hot", "news_tech", "news_sports", "news_entertainment"};
        List<Fragment> pages = tabs.getFragment().getChildFragmentManager().getFragments();
        assertEquals(5, pages.size());
        // Each child page carries its tab index and category in its arguments. The index picks the
        // expected category from the array above.
        for (Fragment page : pages) {
            Bundle args = page.getArguments();
            assertEquals(categories[args.getInt("key_tabs_index")], args.getString("key_category"));
        }
        // The tabs register their visibility under the params' hash code.
        assertTrue(TabLifecycle.getInstance().isVisible(params.hashCode()));
        assertTrue(logs().contains("visible news_tech 2"));

        // Setting personal recommendation to 0 and sending the event renames the first tab to
        // "首页".
        NewsConfig.getInstance().setPersonalRec(0);
        new PersonalRecChangedEvent().send();
        assertEquals("首页", titles().get(0));

        ShadowLog.clear();
        tabs.refresh();
        tabs.scrollToTop();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.ttdp_news_tab_channel)).getChildAt(0)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.refresh();
        // Refresh and scrollToTop reach only the current page. Switching logs the old page's
        // invisible line before the new page's visible line, and the later refresh goes to the new
        // page.
        assertEquals(Arrays.asList("refresh news_tech 2", "scrollToTop news_tech 2",
                "invisible news_tech 2", "visible news_sports 3", "refresh news_sports 3"), logs());

        ShadowLog.clear();
        // The ad store is the content SDK's AdManager stand-in: it logs each key whose ads it drops.
        controller.pause().stop().destroy();
        assertFalse(TabLifecycle.getInstance().isVisible(params.hashCode()));
        assertTrue(logs().contains("removeAds " + params.hashCode()));
    }

    @Test
    public void noChannelsLeavesAnEmptyPager() {
        // A settings file that does not exist yields no channels, so the pager is empty and no
        // child page is made.
        NewsTabsFragment tabs = host(new DPWidgetNewsParams(), "no_such_settings.json", "");

        ViewPager pager = activity.findViewById(R.id.ttdp_news_vp_content);
        assertEquals(0, pager.getAdapter().getCount());
        assertTrue(titles().isEmpty());
        assertTrue(tabs.getFragment().getChildFragmentManager().getFragments().isEmpty());
        ShadowLog.clear();
        tabs.refresh();
        // With no current page, refresh has nowhere to go and logs nothing.
        assertTrue(logs().isEmpty());
    }

    @Test
    public void hidingTheTabsHidesTheCurrentPage() {
        DPWidgetNewsParams params = new DPWidgetNewsParams();
        NewsTabsFragment tabs = host(params, SETTINGS, "news_tech");
        ShadowLog.clear();

        // Hiding the host fragment passes as invisible to its current page only. Showing it again
        // passes as visible.
        activity.getSupportFragmentManager().beginTransaction().hide(tabs.getFragment()).commitNow();
        assertFalse(TabLifecycle.getInstance().isVisible(params.hashCode()));
        assertEquals(Arrays.asList("invisible news_tech 2"), logs());

        activity.getSupportFragmentManager().beginTransaction().show(tabs.getFragment()).commitNow();
        assertTrue(TabLifecycle.getInstance().isVisible(params.hashCode()));
        assertEquals(Arrays.asList("invisible news_tech 2", "visible news_tech 2"), logs());
    }

    @Test
    public void aSavedPositionIsTheCurrentPage() {
        NewsConfig.init(activity, SETTINGS);
        NewsTabsFragment tabs = new NewsTabsFragment();
        tabs.setParams(new DPWidgetNewsParams());
        Bundle args = new Bundle();
        // With no default-category override, the saved position of 3 in the arguments makes
        // news_sports the current page.
        args.putInt("last_selected_item_pos", 3);
        tabs.getFragment().setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tabs.getFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowLog.clear();
        tabs.refresh();
        assertEquals(Arrays.asList("refresh news_sports 3"), logs());
    }

    @Test
    public void platformFragmentHostKeepsAllPagesAndScalesExtraLargeText() {
        // The font style is a static field, so the finally block restores FONT_NORMAL and later
        // tests are not affected.
        DevInfo.sArticleDetailListFontStyle = DPSdkConfig.ArticleDetailListTextStyle.FONT_XL;
        try {
            NewsConfig.init(activity, SETTINGS);
            NewsTabsFragment tabs = new NewsTabsFragment();
            tabs.setParams(new DPWidgetNewsParams());
            // getFragment2 is the variant for the platform FragmentManager, added with the
            // activity's getFragmentManager instead of the support one.
            activity.getFragmentManager().beginTransaction()
                    .add(android.R.id.content, tabs.getFragment2()).commitNow();
            shadowOf(Looper.getMainLooper()).idle();

            ViewPager pager = activity.findViewById(R.id.ttdp_news_vp_content);
            // In this host the offscreen limit equals the channel count, 5, so every page is kept
            // and all five child fragments exist.
            assertEquals(5, pager.getOffscreenPageLimit());
            assertEquals(5, tabs.getFragment2().getChildFragmentManager().getFragments().size());
            // At FONT_XL a tab's text size is the channel text dimension times 1.3, cut to an int.
            // Tab 1 is checked.
            int size = (int) (activity.getResources().getDimension(R.dimen.ttdp_news_channel_text_size) * 1.3f);
            ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ttdp_news_tab_channel)).getChildAt(0);
            assertEquals(size, ((TextView) strip.getChildAt(1)).getTextSize(), 0f);
            ShadowLog.clear();
            tabs.refresh();
            // With no saved position and no default category, the current page is index 0,
            // __all__.
            assertEquals(Arrays.asList("refresh __all__ 0"), logs());
        } finally {
            DevInfo.sArticleDetailListFontStyle = DPSdkConfig.ArticleDetailListTextStyle.FONT_NORMAL;
        }
    }
}
