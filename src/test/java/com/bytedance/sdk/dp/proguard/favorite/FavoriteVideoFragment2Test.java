/*
 * Robolectric tests of FavoriteVideoFragment2's liked-videos list. Each test sets the profile data
 * DPHomePageViewModel serves, adds the page through FavoriteHost, then drives it by scrolling,
 * clicking the footer and its dialog, sending bus events or tapping the error view's retry. The
 * checks cover the adapter's item count, the page's hasMore and pendingDeleteItems, the footer
 * text, toasts, reports and bus events. The adapter's last item is always the footer, so an item
 * count is the listed videos plus one.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.DeleteEvent;
import com.bytedance.sdk.dp.proguard.event.FollowEvent;
import com.bytedance.sdk.dp.proguard.event.LikeEvent;
import com.bytedance.sdk.dp.proguard.event.RefreshEvent;
import com.bytedance.sdk.dp.proguard.model.NewsItem;
import com.bytedance.sdk.dp.proguard.model.VideoAuthor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The likes grid, served by the content SDK's profile service stand-in (DPHomePageViewModel)
 * and its event bus stand-in, hosted the way the SDK hands it out.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteVideoFragment2Test {

    private final FavoriteHost host = new FavoriteHost();

    @After
    public void tearDown() {
        // Destroys the activity after each test so the page from one test does not live on into
        // the next.
        host.controller.destroy();
    }

    /**
     * A one-second drag on the list from near its bottom to near its top, then a settle so any
     * load it starts finishes.
     */
    private void swipeUp() {
        RecyclerView rv = host.recycler();
        long t = SystemClock.uptimeMillis();
        int x = rv.getWidth() / 2;
        // All events share down time t, so the recycler treats them as one gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, rv.getHeight() - 5, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, rv.getHeight() / 2f, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 5, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 5, 0));
        FavoriteHost.settle();
    }

    @Test
    public void gridLoadsSettingsPagesOnScrollAndFooterCountsUnavailableVideos() {
        DPHomePageViewModel.setProfile(null); // the shipped settings file: 9 liked, 2 unavailable, pages of 6
        FavoriteVideoFragment2 page = host.add(new FavoriteVideoFragment2(), false);
        // The first page of 6 liked videos holds 1 unavailable one: 5 listed plus the footer make
        // 6 items, and that one is pending deletion.
        assertEquals(6, host.recycler().getAdapter().getItemCount());
        assertEquals(1, page.pendingDeleteItems.size());
        assertTrue(page.hasMore);
        // While hasMore is true the footer shows its load-more hint.
        assertEquals("上滑加载更多", host.footerHint().getText().toString());
        // The first report is the list's category report, and a VIDEO_SHOW report names position
        // 0.
        assertTrue(FavoriteHost.reports().get(0).contains("\"category_name\":\"my_like\""));
        assertTrue(FavoriteHost.reports().stream().anyMatch(r -> r.startsWith("VIDEO_SHOW") && r.contains("\"position\":0")));

        // Loads the last 3 liked videos: 1 more unavailable and 2 more listed, so 7 listed plus
        // the footer make 8 and all 9 have been seen.
        swipeUp();
        assertFalse(page.hasMore);
        assertEquals(8, host.recycler().getAdapter().getItemCount());
        assertEquals(2, page.pendingDeleteItems.size());
        // With no pages left, the footer shows the unavailable count, 2.
        assertEquals("2 个视频已失效，点击清理", host.footerHint().getText().toString());

        // With hasMore false, a further swipe loads nothing.
        swipeUp();
        assertEquals(8, host.recycler().getAdapter().getItemCount());
    }

    @Test
    public void footerOpensClearDialogAndConfirmDeletesUnavailableVideos() {
        // Page size 10 fits all four in one load; videos 2 and 4 are unavailable, so 2 are listed
        // and 2 pending.
        DPHomePageViewModel.setProfile(FavoriteHost.profile(10, "liked", "1:a", "2:b:x", "3:a", "4:c:x"));
        FavoriteVideoFragment2 page = host.add(new FavoriteVideoFragment2(), false);
        List<Event> events = new ArrayList<>();
        EventListener listener = events::add;
        // Collects every bus event from here on, to check what the cleanup sends.
        EventBus.getInstance().register(listener);

        host.footerHint().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves both unavailable videos pending.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FavoriteHost.settle();
        assertEquals(2, page.pendingDeleteItems.size());

        // offline makes the service fail, so the confirmed cleanup toasts its failure and keeps
        // both videos pending and the footer text unchanged.
        DPHomePageViewModel.getProfile().put("offline", true);
        host.footerHint().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FavoriteHost.settle();
        assertEquals("清理失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, page.pendingDeleteItems.size());
        assertEquals("2 个视频已失效，点击清理", host.footerHint().getText().toString());

        // Back online, confirming clears the pending list, sends a RefreshEvent last, switches the
        // footer to its no-more hint and removes the two from the served liked list, which leaves
        // 2.
        DPHomePageViewModel.getProfile().put("offline", false);
        host.footerHint().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FavoriteHost.settle();
        EventBus.getInstance().unregister(listener);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.pendingDeleteItems.isEmpty());
        assertTrue(events.get(events.size() - 1) instanceof RefreshEvent);
        assertEquals("暂无更多视频", host.footerHint().getText().toString());
        assertEquals(2, DPHomePageViewModel.getProfile().getJSONArray("liked").size());
    }

    @Test
    public void busEventsAddRemoveAndUpdateListedVideos() {
        DPHomePageViewModel.setProfile(FavoriteHost.profile(10, "liked", "1:a", "2:b", "3:a", "4:c"));
        FavoriteVideoFragment2 page = host.add(new FavoriteVideoFragment2(), false);
        // The adapter's live list; the events below change it in place.
        List<NewsItem> data = ((FavoriteVideoAdapter) host.recycler().getAdapter()).getData();

        // A like of an unlisted video puts it first: [9, 1, 3, 4] after the earlier [1, 3, 4] with
        // 2 and 4 listed, so 9 is at index 0.
        new LikeEvent(9, true, new NewsItem(9, "new", new VideoAuthor("d", "D"), false)).send();
        assertEquals(9, data.get(0).getGroupId());
        // An unlike removes video 2, leaving 4 items.
        new LikeEvent(2, false, null).send();
        assertEquals(4, data.size());
        // data.get(3) is video 4, already listed, so liking it again adds no duplicate.
        new LikeEvent(4, true, data.get(3)).send();
        assertEquals(4, data.size());

        // Following author a marks both of a's videos, at indexes 1 and 2; c's video at index 3
        // stays unfollowed.
        new FollowEvent("a", true).send();
        assertTrue(data.get(1).getAuthor().isFollowed() && data.get(2).getAuthor().isFollowed());
        assertFalse(data.get(3).getAuthor().isFollowed());

        // [9:d, 1:a, 3:a, 4:c]: both of the author's videos go, the others stay
        new DeleteEvent("a", true).send();
        assertEquals(2, data.size());
        assertEquals(9, data.get(0).getGroupId());
        assertEquals(4, data.get(1).getGroupId());
    }

    @Test
    public void failedFirstLoadShowsErrorViewAndItsRetryLoadsAgain() {
        DPHomePageViewModel.setProfile(FavoriteHost.profile(10, "liked", "1:a", "2:b"));
        // offline makes the first load fail, so the error view shows in place of the list.
        DPHomePageViewModel.getProfile().put("offline", true);
        host.add(new FavoriteVideoFragment2(), false);
        FrameLayout error = host.activity.findViewById(R.id.ttdp_network_error_hint);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, host.recycler().getVisibility());

        DPHomePageViewModel.getProfile().put("offline", false);
        TextView hint = (TextView) error.getChildAt(0);
        Spanned text = (Spanned) hint.getText();
        // The retry is a ClickableSpan inside the hint's text; its onClick is called directly with
        // the hint view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(hint);
        FavoriteHost.settle();
        assertEquals(View.GONE, error.getVisibility());
        // Two listed videos plus the footer.
        assertEquals(3, host.recycler().getAdapter().getItemCount());
    }
}
