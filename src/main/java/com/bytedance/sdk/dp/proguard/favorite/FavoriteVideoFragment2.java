/*
 * Shows the user's liked videos in a three-column grid, backed by a FavoriteVideoAdapter and the
 * home-page view model. initData observes two LiveData streams: liked-video pages, which have
 * unavailable items moved into pendingDeleteItems before the rest reach the adapter, and delete
 * results, which empty that list once DeleteConfirmListener's request succeeds. Scrolling to the
 * last position loads another page while hasMore is set, and a clickable span on the network-error
 * hint retries the first load. An event-bus listener, registered in onViewCreated and unregistered
 * in onDestroyView, keeps the list in step with like, follow and delete events raised elsewhere.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.core.business.base.BaseMvvmFragment;
import com.bytedance.sdk.dp.core.business.base.BaseViewModel;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.core.business.view.loading.DPDmtLoadingLayout;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.exposure.ExposureHelper;
import com.bytedance.sdk.dp.proguard.decoration.DividerItemDecoration;
import com.bytedance.sdk.dp.proguard.helper.LikeHandler;
import com.bytedance.sdk.dp.proguard.helper.ToastUtils;
import com.bytedance.sdk.dp.proguard.helper.VideoReporter;
import com.bytedance.sdk.dp.proguard.model.NewsItem;
import com.bytedance.sdk.dp.proguard.model.VideoAuthor;
import com.bytedance.sdk.dp.proguard.event.DeleteEvent;
import com.bytedance.sdk.dp.proguard.event.FollowEvent;
import com.bytedance.sdk.dp.proguard.event.LikeEvent;
import com.bytedance.sdk.dp.proguard.event.RefreshEvent;
import com.bytedance.sdk.dp.proguard.event.ReportManager;
import com.bytedance.sdk.dp.proguard.net.DeleteResponse;
import com.bytedance.sdk.dp.proguard.tracker.PageTracker;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.adapter.BaseVideoAdapter;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 喜欢 tab 页
 */
public class FavoriteVideoFragment2 extends BaseMvvmFragment<DPHomePageViewModel, DPWidgetUserProfileParam> {

    private RecyclerView recyclerView;
    private DPDmtLoadingLayout loadingLayout;
    private FrameLayout networkErrorLayout;

    /**
     * Null until initViews runs, which is why the observers and the bus listener check it before
     * use; the instance is always a FavoriteVideoAdapter, which reaches back into this fragment's
     * package-visible fields.
     */
    private BaseVideoAdapter adapter;
    // 当前是否存在更多数据,用于判断是否需要在列表最后添加一个标签来显示“暂无更多视频”
    boolean hasMore;
    /**
     * When true, the adapter is marked as opened from the draw page and updateLayoutSize leaves
     * the root view's size alone.
     */
    boolean fromDrawFragment = false;
    /**
     * Compared with "fromDrawFragment": a match closes the page on an empty-hint click and is
     * passed as a flag to the page-show report; it stays null under the no-arg constructor.
     */
    String sourceTag = null;

    /**
     * Package-visible so DeleteConfirmListener can read it; filled by collectInvalidItems, and
     * emptied at the start of initData and after a successful delete.
     */
    final List<NewsItem> pendingDeleteItems = new ArrayList<>();

    /**
     * Set by markRefreshed; once true, a later onViewCreated skips the page-show report.
     */
    private boolean refreshed = false;

    /**
     * Told about fragment visibility through onFragmentShow and onFragmentHide, and reports each
     * video it sees shown.
     */
    private final ExposureHelper exposureHelper = new ExposureHelper();

    /**
     * Package-private constructor for callers in this package that supply the draw-page flag and
     * source tag.
     */
    FavoriteVideoFragment2(boolean fromDrawFragment, String sourceTag) {
        this.fromDrawFragment = fromDrawFragment;
        this.sourceTag = sourceTag;
    }

    /**
     * Leaves fromDrawFragment false and sourceTag null, so an empty-hint click starts the
     * draw-play activity rather than closing the page.
     */
    public FavoriteVideoFragment2() {

    }

    @Override
    protected Object getLayoutId() {
        return R.layout.ttdp_frag_basic_recycler_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 注册事件监听：点赞添加、取消点赞移除
        EventBus.getInstance().register(likeListener);
        super.onViewCreated(view, savedInstanceState);
        // The report's boolean is true only when sourceTag equals "fromDrawFragment".
        if (!refreshed)
            FavoriteLogger.reportPageShow(params, TextUtils.equals(sourceTag, "fromDrawFragment"), "my_like", extraParams);
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) findView(R.id.ttdp_favorite_video_recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0, 1));
        // Besides telling PageTracker when scrolling starts and stops, this drives paging: an idle
        // stop with the final position visible asks for the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    PageTracker.onScrollIdle(getHostContext());
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) FavoriteVideoFragment2.this.recyclerView.getLayoutManager();
                    // The final position is the full-width footer; with 10 items plus a footer the
                    // count is 11, so seeing position 10 triggers the load.
                    if (gridLayoutManager != null &&
                            adapter != null &&
                            gridLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        if (hasMore) {
                            // Passes false for a follow-up page, unlike the true used for the
                            // first load and the error-hint retry.
                            viewModel.loadLikedVideos(false);
                        }
                    }
                } else {
                    PageTracker.onScrollStart(getHostContext());
                }
            }
        });
        loadingLayout = (DPDmtLoadingLayout) findView(R.id.ttdp_loading_layout);
        networkErrorLayout = (FrameLayout) findView(R.id.ttdp_network_error_hint);
        // The adapter receives this fragment, so its hint listeners can read sourceTag, params and
        // pendingDeleteItems here.
        adapter = new FavoriteVideoAdapter(this, viewModel, params, extraParams);
        adapter.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(sourceTag, "fromDrawFragment")) {
                    closePage();
                } else {
                    DPDrawPlayActivity.start(null, null, null, params.mScene,
                            params.mIDPDrawListener, null, params.mDisableLuckView);
                }
            }
        });
        // Must run before the adapter is attached so the first bind already sees the flag.
        if (fromDrawFragment) {
            adapter.markFromDraw();
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 3);
        // Header and footer span all three columns; with 7 items plus a footer, positions 0 to 6
        // fill rows of 3, 3 and 1, and position 7 takes a row of its own.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // 可能存在header或者footer需要占满一行,此时设置不同的spanSize;
                if (adapter.isDataEmpty() && i == 0) {         // header占满一行
                    return 3;
                }
                if (i == adapter.getItemCount() - 1) { // footer占满一行
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Of the three callbacks, only onVideoShow does anything, reporting the shown video with
        // its group id and position.
        exposureHelper.attach(recyclerView, new ExposureHelper.ExposureListener() {
            @Override
            public void onItemShow(Object o, int position) {

            }

            @Override
            public void onItemHide(Object o, int position) {

            }

            @Override
            public void onVideoShow(NewsItem videoNews, long groupId, long position) {
                FavoriteLogger.reportVideoShow(params, videoNews, groupId, position, extraParams);
            }
        });

        // Must follow the lookup of networkErrorLayout, since initErrorHint reads that layout's
        // first child.
        initErrorHint();
    }

    @Override
    protected void initData() {
        // Starts each initData run with no leftovers from an earlier view, so a later delete
        // request holds only items found since.
        pendingDeleteItems.clear();
        viewModel.deleteResult.observe(getLifecycleOwner(), new Observer<BaseViewModel.Result<DeleteResponse>>() {
            @Override
            public void onChanged(BaseViewModel.Result<DeleteResponse> deleteResponse) {
                if (deleteResponse == null) {
                    return;
                }
                if (deleteResponse.getStatus() == BaseViewModel.Status.SUCCESS) {
                    // Cleared only on success; on failure the items stay pending, so another
                    // confirm sends them again.
                    pendingDeleteItems.clear();
                    ToastUtils.show(InnerManager.getContext(), "清理成功");
                    if (adapter != null && !adapter.isDataEmpty()) {
                        // Rebinds the last position, the footer, so it can redraw against the now
                        // empty pending list; skipped when there are no rows.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                    // Broadcasts a refresh over the event bus after a successful clean-up.
                    new RefreshEvent().send();
                } else {
                    ToastUtils.show(InnerManager.getContext(), "清理失败");
                }

            }
        });

        viewModel.likedVideos.observe(getLifecycleOwner(), new Observer<BaseViewModel.Result<List<NewsItem>>>() {
            @Override
            public void onChanged(BaseViewModel.Result<List<NewsItem>> videoNewses) {
                if (videoNewses == null) {
                    return;
                }

                // 加载失败并且没有数据,才会显示网络异常布局
                if (videoNewses.getStatus() == BaseViewModel.Status.FAILED && adapter != null && adapter.isDataEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // A failure while rows are already shown falls through to here just as a success
                // does, restoring the list and hiding the error layout.
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                if (networkErrorLayout.getVisibility() != View.GONE) {
                    networkErrorLayout.setVisibility(View.GONE);
                }

                List<NewsItem> newsItems = videoNewses.getData();
                // Runs before addData because it removes items from this same list: a page of 5
                // with 2 unavailable hands 3 to the adapter and adds 2 to pendingDeleteItems.
                collectInvalidItems(newsItems);
                Object obj = videoNewses.getExtra();
                // Without a Boolean extra, hasMore keeps its previous value.
                if (obj instanceof Boolean) {
                    hasMore = (boolean) obj;
                }
                adapter.addData(newsItems);
                // Each group id that reached the adapter is passed to VideoReporter; filtered
                // items are not recorded.
                recordVideos(newsItems);
            }
        });
        // The first load passes true; later pages come from the scroll listener.
        viewModel.loadLikedVideos(true);

        updateLayoutSize();
    }

    // 取出已失效的视频，留待清理
    private void collectInvalidItems(List<NewsItem> newsItems) {
        if (newsItems == null || newsItems.isEmpty()) {
            return;
        }
        // Iterator.remove is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException; the caller's list is changed in place.
        Iterator<NewsItem> iterator = newsItems.iterator();
        while (iterator.hasNext()) {
            NewsItem item = iterator.next();
            if (item.isUnavailable()) {
                pendingDeleteItems.add(item);
                iterator.remove();
            }
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销事件监听
        EventBus.getInstance().unregister(likeListener);
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // Keeps the exposure helper's visibility in step with this fragment, paired with onHide
        // below.
        exposureHelper.onShow();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        exposureHelper.onHide();
    }

    void markRefreshed() {
        refreshed = true;
    }

    private void recordVideos(List<NewsItem> newsItems) {
        if (newsItems == null || newsItems.isEmpty()) {
            return;
        }

        for (NewsItem item : newsItems) {
            VideoReporter.getInstance().recordVideo(item.getGroupId());
        }
    }

    /**
     * Keeps the list in step with actions elsewhere: likes insert or remove one item, follows
     * update the author state of matching items, and deletions drop every item by one author.
     */
    private final EventListener likeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event instanceof LikeEvent) {
                LikeEvent likeEvent = (LikeEvent) event;
                if (adapter != null) {
                    List<NewsItem> currentList = adapter.getData();
                    // The list is searched by group id and stops at the first match; -1 means the
                    // video is not listed.
                    int deleteIndex = -1;
                    for (int i = 0, size = currentList.size(); i < size; i++) {
                        if (currentList.get(i).getGroupId() == likeEvent.getGroupId()) {
                            deleteIndex = i;
                            break;
                        }
                    }
                    // 该行为对应的 item 不在当前列表；需要插入
                    if (deleteIndex == -1) {
                        NewsItem currentItem = likeEvent.getNewsItem();
                        // Only a liked event that carries its item adds a row; an unlike for an
                        // unlisted video is ignored.
                        if (currentItem == null || !likeEvent.isLiked()) return;
                        adapter.addItem(currentItem);
                        ReportManager.create().setType(ReportManager.Type.LIKE).send();
                    } else {
                        // 取消点赞
                        if (!likeEvent.isLiked()) {
                            // A like for a video already in the list changes nothing, so repeated
                            // like events do not add duplicates.
                            adapter.removeItem(deleteIndex);
                            ReportManager.create().setType(ReportManager.Type.UN_LIKE).send();
                        }
                    }
                }
            } else if (event instanceof FollowEvent) {
                FollowEvent followEvent = (FollowEvent) event;
                // Events with an empty user id are ignored; every listed item by that author has
                // its follow state synced.
                if (adapter != null && !TextUtils.isEmpty(followEvent.getUserId())) {
                    List<NewsItem> currentList = adapter.getData();
                    for (int i = 0, size = currentList.size(); i < size; i++) {
                        NewsItem item = currentList.get(i);
                        if (item != null && item.getAuthor() != null && TextUtils.equals(followEvent.getUserId(), item.getAuthor().getUserId())) {
                            LikeHandler.syncFollowState(item, followEvent);
                        }
                    }
                }
            } else if (event instanceof DeleteEvent) {
                DeleteEvent deleteEvent = (DeleteEvent) event;
                // Only removal events that name a user are handled, and all items by that user's
                // id are taken out.
                if (deleteEvent.removed && !TextUtils.isEmpty(deleteEvent.userId)) { // 删除视频
                    List<NewsItem> items = adapter.getData();
                    if (!items.isEmpty()) {
                        ArrayList<Integer> removeIndexes = new ArrayList<>();
                        for (int i = 0, size = items.size(); i < size; i++) {
                            NewsItem item = items.get(i);
                            VideoAuthor author = item.getAuthor();
                            if (author != null && TextUtils.equals(author.getUserId(), deleteEvent.userId)) {
                                removeIndexes.add(i);
                            }
                        }
                        if (!removeIndexes.isEmpty()) {
                            // With matches at 1 and 4, removing 4 first leaves index 1 still
                            // pointing at its item.
                            for (int k = removeIndexes.size() - 1; k >= 0; k--) { // last first, so earlier indexes hold
                                adapter.removeItem(removeIndexes.get(k));
                            }
                        }
                    }
                }
            }

        }
    };

    private void updateLayoutSize() {
        int width = params.mWidth;
        int height = params.mHeight;

        // Applies only outside the draw page and when both sizes are positive; for example, a
        // width of 360 dp and a height of 640 dp each go through dp2px before being set on the
        // root view.
        if (!fromDrawFragment && width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams == null) {
                // A root view with no layout params gets a fresh pair rather than being left
                // unsized.
                layoutParams = new ViewGroup.LayoutParams(DimensionUtils.dp2px(width), DimensionUtils.dp2px(height));
            } else {
                layoutParams.width = DimensionUtils.dp2px(width);
                layoutParams.height = DimensionUtils.dp2px(height);
            }
            rootView.setLayoutParams(layoutParams);
        }
    }

    private void initErrorHint() {
        // The hint text must be at least 5 characters long, since setSpan throws when its start
        // lies past its end.
        String text = getHostContext().getResources().getString(R.string.ttdp_network_error_hint);
        SpannableString spanStr = new SpannableString(text);
        // 从第 5 个字符起可点击重试
        int clickStart = 5;
        int clickEnd = spanStr.length();
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Retrying reloads from the first page, and the observer then swaps the error
                // layout back for the list.
                viewModel.loadLikedVideos(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // Drawn in white without an underline, so the link does not look like a standard
                // link.
                ds.setColor(getHostContext().getResources().getColor(R.color.ttdp_white_color));
            }
        }, clickStart, clickEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The error layout's first child is expected to be a TextView.
        TextView errorTextView = (TextView) networkErrorLayout.getChildAt(0);
        errorTextView.setText(spanStr);
        // A ClickableSpan reacts to taps only when the TextView has LinkMovementMethod set.
        errorTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
