/*
 * Robolectric tests of the favourites list. Each test installs a profile on DPHomePageViewModel,
 * hosts a FavoriteVideoFragment through FavoriteHost, then reads the recycler's row count, the
 * footer hint text, the loading and error layouts and the report strings FavoriteHost collects.
 * The profile is a static map, so setUp replaces it before every test, and tests that flip
 * "offline" or "page_size" only change the profile of that test. FavoriteHost.settle runs the
 * queued work after each load or click so that the assertions see the finished state.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.core.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.videolist.VideoHolders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The favourites list, served by the content SDK's profile service stand-in
 * (DPHomePageViewModel) and hosted the way the SDK hands it out.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteVideoFragmentTest {

    private FavoriteHost host;

    @Before
    public void setUp() {
        // Five entries are given; the first test sees them arrive over two loads, 4 rows and then
        // 6.
        DPHomePageViewModel.setProfile(FavoriteHost.profile(3, "favorite", "1:a", "2:b", "3:a", "4:c", "5:b"));
        host = new FavoriteHost();
    }

    @After
    public void tearDown() {
        // The activity controller is destroyed after each test, so no page from an earlier test
        // remains in the next one's host.
        host.controller.destroy();
    }

    @Test
    public void listLoadsFromProfileServiceStandInAndHasMoreDrivesFooter() {
        FavoriteVideoFragment page = host.add(new FavoriteVideoFragment(), false);

        // After the first load there are 4 rows, and the footer still offers more, so the
        // profile's has-more flag is true at this point.
        assertEquals(4, host.recycler().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.recycler().getVisibility());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.ttdp_loading_layout).getVisibility());
        assertEquals("上滑加载更多", host.footerHint().getText().toString());
        // The first report is the page show, and it carries the category and the from value in its
        // JSON.
        assertTrue(FavoriteHost.reports().get(0).startsWith("PAGE_SHOW"));
        assertTrue(FavoriteHost.reports().get(0).contains("\"category_name\":\"my_follow\""));
        assertTrue(FavoriteHost.reports().get(0).contains("\"from\":\"test\""));

        // Calling loadVideos with false asks for the next page, and settle lets that load finish
        // before the rows are counted again.
        page.viewModel.loadVideos(false, "common");
        FavoriteHost.settle();
        assertEquals(6, host.recycler().getAdapter().getItemCount());
        assertEquals("暂无更多视频", host.footerHint().getText().toString());

        // Pausing the host is what produces the VIDEO_SHOW report with a duration, so the check
        // comes after pause and not before.
        host.controller.pause();
        assertTrue(FavoriteHost.reports().stream().anyMatch(r -> r.startsWith("VIDEO_SHOW") && r.contains("\"duration\"")));
    }

    @Test
    public void failedFirstLoadShowsErrorViewAndItsRetryLoadsAgain() {
        // The "offline" key makes the first load fail, and the page then shows the network error
        // view in place of the list.
        DPHomePageViewModel.getProfile().put("offline", true);
        host.add(new FavoriteVideoFragment(), false);
        FrameLayout error = host.activity.findViewById(R.id.ttdp_network_error_hint);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, host.recycler().getVisibility());

        // This is cleared before the retry is clicked, so the retry's load succeeds.
        DPHomePageViewModel.getProfile().put("offline", false);
        TextView hint = (TextView) error.getChildAt(0);
        Spanned text = (Spanned) hint.getText();
        ClickableSpan[] retry = text.getSpans(0, text.length(), ClickableSpan.class);
        // The retry link is a ClickableSpan that starts at character 5 of the hint. Clicking it
        // reloads the same first page of 4 rows.
        assertEquals(5, text.getSpanStart(retry[0]));
        retry[0].onClick(hint);
        FavoriteHost.settle();

        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, host.recycler().getVisibility());
        assertEquals(4, host.recycler().getAdapter().getItemCount());
    }

    @Test
    public void openedFromDrawPageItsActionGoesBackElseItOpensDrawPage() {
        // With a page size of 10, all five entries fit on one page. That gives row 4 for the
        // draw-only view, and the footer shows the no-more text with its action.
        DPHomePageViewModel.getProfile().put("page_size", 10);
        FavoriteVideoFragment page = host.add(new FavoriteVideoFragment(true, "fromDrawFragment"), true);
        TextView hint = host.footerHint();
        VideoHolders.ItemHolder item = (VideoHolders.ItemHolder) host.recycler().findViewHolderForAdapterPosition(4);
        assertEquals(View.VISIBLE, item.drawOnlyView.getVisibility());
        assertEquals("没有更多了，去看看更多视频", hint.getText().toString());
        // When the page was opened from the draw page, the footer click removes the fragment but
        // leaves the activity running.
        hint.performClick();
        FavoriteHost.settle();
        assertFalse(page.getFragment().isAdded());
        assertFalse(host.activity.isFinishing());

        // Not from the draw page: no action in the footer; the empty list's row opens the draw page.
        DPHomePageViewModel.setProfile(FavoriteHost.profile(3, "favorite"));
        // A second page is added to the same host, this time with an empty profile and not from
        // the draw page.
        host.add(new FavoriteVideoFragment(), false);
        host.recycler().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the empty list's row starts DPDrawPlayActivity, which is read back as the next
        // started activity.
        assertEquals(DPDrawPlayActivity.class.getName(),
                shadowOf(host.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
