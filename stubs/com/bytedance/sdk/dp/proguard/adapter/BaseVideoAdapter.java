package com.bytedance.sdk.dp.proguard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.model.NewsItem;
import com.bytedance.sdk.dp.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content SDK's video list adapter: one cell per video and a footer row after
 * them; with no videos, one empty row instead. Each cell's view carries its video as the tag. The
 * empty row and the footer's arrow call the empty click listener.
 */
public class BaseVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_EMPTY = 2;

    public final DPHomePageViewModel viewModel;
    protected final DPWidgetUserProfileParam params;
    protected final Map<String, Object> extraParams;
    private final List<NewsItem> data = new ArrayList<>();
    private View.OnClickListener emptyClickListener;
    private boolean fromDraw;

    public BaseVideoAdapter(DPHomePageViewModel viewModel, DPWidgetUserProfileParam params,
                            Map<String, Object> extraParams) {
        this.viewModel = viewModel;
        this.params = params;
        this.extraParams = extraParams;
    }

    public void setEmptyClickListener(View.OnClickListener listener) {
        emptyClickListener = listener;
    }

    /** The page sits on the draw page: cells show the draw mark unless a subclass says otherwise. */
    public void markFromDraw() {
        fromDraw = true;
    }

    public boolean isDataEmpty() {
        return data.isEmpty();
    }

    public List<NewsItem> getData() {
        return data;
    }

    /** Appends the videos; null adds nothing. The footer is bound again either way. */
    public void addData(List<? extends NewsItem> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Puts the video first. */
    public void addItem(NewsItem item) {
        data.add(0, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.isEmpty() ? 1 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (data.isEmpty()) {
            return TYPE_EMPTY;
        }
        return position == data.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View.OnClickListener click = v -> {
            if (emptyClickListener != null) {
                emptyClickListener.onClick(v);
            }
        };
        if (viewType == TYPE_EMPTY) {
            TextView empty = new TextView(context);
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dp2px(240)));
            empty.setGravity(Gravity.CENTER);
            empty.setText(R.string.ttdp_favorite_empty_hint);
            empty.setOnClickListener(click);
            return new RecyclerView.ViewHolder(empty) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER);
            int pad = DimensionUtils.dp2px(16);
            row.setPadding(pad, pad, pad, pad);
            TextView hint = new TextView(context);
            TextView arrow = new TextView(context);
            arrow.setText(" >");
            arrow.setOnClickListener(click);
            row.addView(hint);
            row.addView(arrow);
            return createFooterHolder(row, hint, arrow);
        }
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dp2px(160)));
        cell.setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        cell.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        TextView mark = new TextView(context);
        mark.setText(R.string.ttdp_favorite_draw_mark);
        mark.setTextColor(Color.YELLOW);
        cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        return createItemHolder(cell, title, mark);
    }

    protected VideoHolder.FooterHolder createFooterHolder(View row, TextView hint, View arrow) {
        return new VideoHolder.FooterHolder(row, hint, arrow);
    }

    protected VideoHolder.ItemHolder createItemHolder(View cell, TextView title, View mark) {
        return new VideoHolder.ItemHolder(cell, title, mark);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder.FooterHolder) {
            VideoHolder.FooterHolder footer = (VideoHolder.FooterHolder) holder;
            footer.hintText.setOnClickListener(null);
            footer.hintText.setClickable(false);
            bindFooterView(footer);
        } else if (holder instanceof VideoHolder.ItemHolder) {
            holder.itemView.setTag(data.get(position));
            bindItemView((VideoHolder.ItemHolder) holder);
        }
    }

    public void bindFooterView(VideoHolder.FooterHolder holder) {
        holder.hintText.setText(R.string.ttdp_no_more_video_hint1);
    }

    /** The holder's view carries its video as the tag. */
    public void bindItemView(VideoHolder.ItemHolder holder) {
        holder.titleView.setText(((NewsItem) holder.itemView.getTag()).getTitle());
        holder.markView.setVisibility(fromDraw ? View.VISIBLE : View.GONE);
    }
}
