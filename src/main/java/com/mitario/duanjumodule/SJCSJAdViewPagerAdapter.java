/*
 * A fixed-size RecyclerView adapter whose pages are bare full-size FrameLayouts, of which only the
 * ad page gets content. Each position is its own view type, so holders are never reused across
 * positions. Binding the ad page clears it and asks SJFeedAd to fill it with the current feed
 * options.
 */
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
 * page is bound), page 2 for the held episode. MYMediaFragment's pages use it with two pages, the
 * feed ad first.
 */
public class SJCSJAdViewPagerAdapter extends RecyclerView.Adapter<SJCSJAdViewPagerAdapter.PageHolder> {
    private final Context mContext;
    private final int mPageCount;
    private final int mAdPage;
    private final boolean mIsCSJSDK;
    private JSONObject mFeedOptions;

    public SJCSJAdViewPagerAdapter(Context context) {
        // Default layout: three pages with the ad in the middle, and isCSJSDK set to true.
        this(context, 3, 1, true);
    }

    /**
     * adPage should lie in 0 to pageCount-1, or no page gets the ad; for example, (2, 0, false)
     * puts the ad first of two pages.
     */
    public SJCSJAdViewPagerAdapter(Context context, int pageCount, int adPage, boolean isCSJSDK) {
        mContext = context;
        mPageCount = pageCount;
        mAdPage = adPage;
        mIsCSJSDK = isCSJSDK;
    }

    /**
     * Read only at bind time, so options set after the ad page was bound apply at its next bind.
     */
    public void setDataOptions(JSONObject feedOptions) {
        mFeedOptions = feedOptions;
    }

    @Override
    public int getItemCount() {
        return mPageCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each page its own type, which lets onCreateViewHolder style
        // the ad page by viewType.
        return position;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewType == mAdPage) {
            // Only the ad page gets a background colour; the other pages stay transparent.
            page.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.player_background));
        }
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        if (position == mAdPage) {
            FrameLayout container = (FrameLayout) holder.itemView;
            // Clearing first keeps a rebind from stacking a second ad over the first.
            container.removeAllViews();
            // Null options become an empty object, and the event alias is always
            // openDramaDetailVC.
            SJFeedAd.loadFeedAd(mContext, mFeedOptions == null ? new JSONObject() : mFeedOptions,
                    "openDramaDetailVC", container, mIsCSJSDK);
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(FrameLayout itemView) {
            super(itemView);
        }
    }
}
