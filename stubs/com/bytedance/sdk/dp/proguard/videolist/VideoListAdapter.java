package com.bytedance.sdk.dp.proguard.videolist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.proguard.adapter.BaseVideoAdapter;
import com.bytedance.sdk.dp.proguard.adapter.VideoHolder;
import com.bytedance.sdk.dp.proguard.model.NewsItem;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content SDK's older list adapter: {@link BaseVideoAdapter} under the names the
 * list page uses; its holders are {@link VideoHolders} and it binds them through bindFooter and
 * bindItem.
 */
public class VideoListAdapter extends BaseVideoAdapter {

    private final RecyclerView recyclerView;

    public VideoListAdapter(DPHomePageViewModel viewModel, DPWidgetUserProfileParam params,
                            RecyclerView recyclerView) {
        super(viewModel, params, null);
        this.recyclerView = recyclerView;
    }

    public VideoListAdapter(DPHomePageViewModel viewModel, DPWidgetUserProfileParam params,
                            Map<String, Object> extraParams) {
        super(viewModel, params, extraParams);
        this.recyclerView = null;
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        setEmptyClickListener(listener);
    }

    public void enableDrawMode() {
        markFromDraw();
    }

    public boolean isEmpty() {
        return isDataEmpty();
    }

    /** Replaces the videos; null keeps the ones shown. */
    public void setData(List<? extends NewsItem> items) {
        if (items == null) {
            return;
        }
        getData().clear();
        addData(items);
    }

    /** Binds the shown rows again, so they follow the page's state. */
    public void onPageResume() {
        if (recyclerView != null && recyclerView.getAdapter() == this) {
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    protected VideoHolder.FooterHolder createFooterHolder(View row, TextView hint, View arrow) {
        return new VideoHolders.FooterHolder(row, hint, arrow);
    }

    @Override
    protected VideoHolder.ItemHolder createItemHolder(View cell, TextView title, View mark) {
        return new VideoHolders.ItemHolder(cell, title, mark);
    }

    @Override
    public void bindFooterView(VideoHolder.FooterHolder holder) {
        bindFooter((VideoHolders.FooterHolder) holder);
    }

    public void bindFooter(VideoHolders.FooterHolder holder) {
        super.bindFooterView(holder);
    }

    @Override
    public void bindItemView(VideoHolder.ItemHolder holder) {
        bindItem((VideoHolders.ItemHolder) holder);
    }

    public void bindItem(VideoHolders.ItemHolder holder) {
        super.bindItemView(holder);
    }
}
