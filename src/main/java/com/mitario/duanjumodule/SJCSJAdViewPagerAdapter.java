package com.mitario.duanjumodule;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;

/**
 * The feed-ad pager CSJAdMediaFragment lays over the drama between two episodes: page 0 stands
 * for the episode before, page 1 holds the feed ad (SJFeedAd loaded with the feed options when the
 * page is bound), page 2 for the held episode.
 */
public class SJCSJAdViewPagerAdapter extends RecyclerView.Adapter<SJCSJAdViewPagerAdapter.PageHolder> {
    private final Context mContext;
    private JSONObject mFeedOptions;

    public SJCSJAdViewPagerAdapter(Context context) {
        mContext = context;
    }

    public void setDataOptions(JSONObject feedOptions) {
        mFeedOptions = feedOptions;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewType == 1) {
            page.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.player_background));
        }
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        if (position == 1) {
            FrameLayout container = (FrameLayout) holder.itemView;
            container.removeAllViews();
            SJFeedAd.loadFeedAd(mContext, mFeedOptions == null ? new JSONObject() : mFeedOptions,
                    "openDramaDetailVC", container, true);
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(FrameLayout itemView) {
            super(itemView);
        }
    }
}
