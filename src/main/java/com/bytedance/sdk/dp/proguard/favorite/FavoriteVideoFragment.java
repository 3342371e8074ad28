/*
 * Shows the user's favorite videos as a vertical list backed by DPHomePageViewModel, with loading
 * and network-error states. initViews builds a FavoriteVideoAdapter and wires the click, scroll
 * and exposure listeners. bindViewModel then observes the view model's video list and starts the
 * first load. Each result either swaps in the error layout or feeds the adapter. The adapter reads
 * source, fromDrawPage and authorLoadMore from this fragment when it binds its footer and items.
 * Exposure reporting is resumed and paused with the page's show and hide callbacks.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.core.business.base.BaseMvvmFragment;
import com.bytedance.sdk.dp.core.business.base.BaseViewModel;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.core.business.view.loading.DPDmtLoadingLayout;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.exposure.ExposureHelper;
import com.bytedance.sdk.dp.proguard.model.VideoItem;
import com.bytedance.sdk.dp.proguard.tracker.PageTracker;
import com.bytedance.sdk.dp.proguard.videolist.VideoListAdapter;

import java.util.List;

public class FavoriteVideoFragment extends BaseMvvmFragment<DPHomePageViewModel, DPWidgetUserProfileParam> {

    private RecyclerView recyclerView;
    private DPDmtLoadingLayout loadingLayout;
    private FrameLayout errorLayout;
    private VideoListAdapter adapter;
    private final ExposureHelper exposureTracker = new ExposureHelper();

    /**
     * Only the two-argument constructor sets fromDrawPage and source. The no-argument one leaves
     * false and null, so the draw hint, draw mode and go-back paths stay off.
     */
    boolean fromDrawPage = false;
    /**
     * Once markLoaded has run, onViewCreated no longer sends the page-show report.
     */
    private boolean loaded = false;

    /**
     * Taken from a Boolean extra on each load result before the adapter receives the data, so the
     * footer bound for that data sees the new value.
     */
    boolean authorLoadMore;
    String source = null;

    public FavoriteVideoFragment(){}

    FavoriteVideoFragment(boolean fromDraw, String source) {
        fromDrawPage = fromDraw;
        this.source = source;
    }


    @Override
    protected Object getLayoutId() {
        return R.layout.ttdp_frag_basic_recycler_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) {
            // The draw-source flag passed to the report is true only when source equals
            // "fromDrawFragment"; a null source gives false.
            FavoriteReporter.reportPageShow(params, TextUtils.equals(source, "fromDrawFragment"), "my_follow", reportParams);
        }
    }

    void markLoaded() {
        this.loaded = true;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        recyclerView = (RecyclerView) findById(R.id.ttdp_favorite_video_recycler_view);
        // Passes this fragment so the adapter can read source, fromDrawPage and authorLoadMore at
        // bind time; this constructor leaves the adapter's second-page reference null.
        adapter = new FavoriteVideoAdapter(this, viewModel, params, recyclerView);
        adapter.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the adapter's footer hint: return to the previous page when
                // opened from the draw fragment, otherwise launch the draw-play activity with this
                // page's scene, listener and luck-view settings.
                boolean isFromDrawFragment = TextUtils.equals(source, "fromDrawFragment");
                if (isFromDrawFragment) {
                    goBack();
                } else {
                    DPDrawPlayActivity.start(null, null, null, params.mScene, params
                            .mIDPDrawListener, null, params.mDisableLuckView);
                }
            }
        });
        if (fromDrawPage) {
            adapter.enableDrawMode();
        }
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every state other than idle, such as dragging or settling, is reported to the
                // page tracker as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    PageTracker.onScrollIdle(getHostContext());
                } else {
                    PageTracker.onScrolling(getHostContext());
                }
            }
        });
        loadingLayout = (DPDmtLoadingLayout) findById(R.id.ttdp_loading_layout);
        errorLayout = (FrameLayout) findById(R.id.ttdp_network_error_hint);

        exposureTracker.attach(recyclerView, new ExposureHelper.ExposureListener() {
            @Override
            public void onItemShow(Object model, int position) {

            }

            @Override
            public void onExposed(Object model, long currentTime, long exposureTime) {
                // Only exposure completion is reported; models that are not VideoItem are ignored.
                if (model instanceof VideoItem) {
                    FavoriteReporter.reportVideoShow(params, (VideoItem) model, currentTime,
                            exposureTime, reportParams);
                }
            }

            @Override
            public void onItemHide(Object model, int position) {

            }
        });
        // Must run after errorLayout is looked up above, since setupErrorHint reads errorLayout's
        // first child.
        setupErrorHint();
    }



    @Override
    protected void bindViewModel() {
        super.bindViewModel();
        viewModel.videoList.observe(getLifecycleOwner(), new Observer<BaseViewModel.Result<List<VideoItem>>>() {
            @Override
            public void onChanged(BaseViewModel.Result<List<VideoItem>> listResult) {
                renderResult(listResult);
            }

            public void renderResult(BaseViewModel.Result<List<VideoItem>> listResult) {
                if (listResult == null) {
                    return;
                }
                // The error view replaces the list only when the load failed and the adapter has
                // nothing to show. A failure while items are already listed takes the same path as
                // a success.
                if (listResult.getStatus() == BaseViewModel.Status.FAILED
                        && adapter != null && adapter.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    // These checks skip setVisibility when the view is already in the wanted
                    // state, which is the usual case after the first result.
                    if (recyclerView.getVisibility() != View.VISIBLE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (errorLayout.getVisibility() != View.GONE) {
                        errorLayout.setVisibility(View.GONE);
                    }

                    List<VideoItem> data = listResult.getData();
                    Object extra = listResult.getExtra();
                    // A null or non-Boolean extra leaves authorLoadMore at its previous value.
                    if (extra instanceof Boolean) {
                        authorLoadMore = (boolean) extra;
                    }
                    adapter.setData(data);
                }
            }
        });
        // The first load is issued only after the observer is registered. The error hint's retry
        // repeats this exact call.
        viewModel.loadVideos(true, params.mDramaDetailConfig.mode);
    }

    private void setupErrorHint() {
        String old = getHostContext().getResources().getString(R.string.ttdp_network_error_hint);
        SpannableString spannableString = new SpannableString(old);
        // The string resource must be at least five characters long, or setSpan throws
        // IndexOutOfBoundsException.
        int length = spannableString.length();
        // only the text after the first five characters is clickable and retries the load
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                viewModel.loadVideos(true, params.mDramaDetailConfig.mode);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link styling with white, non-underlined text.
                ds.setUnderlineText(false);
                ds.setColor(getHostContext().getResources().getColor(R.color.ttdp_white_color));
            }
        }, 5, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The error layout's first child must be a TextView. LinkMovementMethod is what makes the
        // span respond to taps.
        TextView textView = (TextView) errorLayout.getChildAt(0);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE rather than GONE keeps the loading layout's space in the layout.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Exposure tracking runs only between onShow and onHide, matching the page's visibility.
        exposureTracker.resume();
    }

    @Override
    protected void onHide() {
        super.onHide();
        exposureTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is created in initViews, so this relies on the views being initialized before
        // the fragment resumes.
        adapter.onPageResume();
    }
}
