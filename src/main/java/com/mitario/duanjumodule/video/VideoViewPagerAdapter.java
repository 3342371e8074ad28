/*
 * Feeds MYMediaFragment's episode pager. The item count is set directly by setItemCount and is
 * kept apart from the URL list, which only getUrlByPos reads; feed-ad slots come from setFeedDatas
 * and the ad options from setDataOptions. Each bind hides the page's ad pager and, if feed ads are
 * on and the page is a slot, gives it a fresh two-page ad adapter, otherwise clears it.
 */
package com.mitario.duanjumodule.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mitario.duanjumodule.SJCSJAdViewPagerAdapter;
import com.mitario.duanjumodule.SJFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode pages of MYMediaFragment's pager. Each page is tagged with its Integer position and
 * holds the player view (R.id.video_view) and a hidden feed-ad pager (R.id.ad_viewpager). On an
 * episode that is a feed-ad slot, that pager gets two pages: the feed ad, which loads SJFeedAd
 * with the feed options when it is first shown, and an empty page; reaching the empty one hides
 * the ad and resumes playback.
 */
public class VideoViewPagerAdapter extends RecyclerView.Adapter<VideoViewPagerAdapter.PageHolder> {
    /**
     * 1 turns feed-ad slots on; any other value binds every page without an ad adapter.
     */
    public int open_feed_ad;
    private final Activity mActivity;
    private final List<String> mUrls = new ArrayList<>();
    /**
     * 1-based episode numbers that carry a feed ad; never null, because setFeedDatas swaps null
     * for an empty array.
     */
    private JSONArray mFeedIndexes = new JSONArray();
    private JSONObject mFeedOptions;
    /**
     * Independent of mUrls.size(); only setItemCount changes it.
     */
    private int mItemCount;

    public VideoViewPagerAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setFeedDatas(JSONArray feedIndexes) {
        mFeedIndexes = feedIndexes == null ? new JSONArray() : feedIndexes;
    }

    public void setDataOptions(JSONObject feedOptions) {
        mFeedOptions = feedOptions;
    }

    public void setDataList(List<String> urls) {
        updateDataList(urls);
    }

    /** Takes the new URLs; pages already playing keep their episode until it is set up again. */
    public void updateDataList(List<String> urls) {
        mUrls.clear();
        if (urls != null) {
            mUrls.addAll(urls);
        }
    }

    public String getUrlByPos(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < mUrls.size() ? mUrls.get(position) : null;
    }

    /** Grows or shrinks the pager at its end, leaving the pages before untouched. */
    public void setItemCount(int count) {
        int old = mItemCount;
        mItemCount = count;
        if (count > old) {
            // From 5 to 8 this inserts 3 pages at position 5; from 5 to 3 it removes 2 starting at
            // 3; an equal count notifies nothing.
            notifyItemRangeInserted(old, count - old);
        } else if (count < old) {
            notifyItemRangeRemoved(count, old - count);
        }
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_page, parent, false);
        ((StyledPlayerView) page.findViewById(R.id.video_view)).setUseController(false);
        final ViewPager2 adPager = page.findViewById(R.id.ad_viewpager);
        // Registered once per created page, not per bind, so recycled pages do not stack
        // callbacks.
        adPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 is the ad pager's empty page; reaching it ends the ad.
                if (position == 1) {
                    adPager.setVisibility(View.GONE);
                    SJFeedAd.destroyAd();
                    MYMediaFragment.drawAdResumePlay();
                }
            }
        });
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // The position tag lets the fragment find the page view that belongs to an episode.
        holder.itemView.setTag(position);
        ViewPager2 adPager = holder.itemView.findViewById(R.id.ad_viewpager);
        // Holders are recycled, so each bind hides the ad pager and then sets or clears its
        // adapter; a recycled page never shows another episode's ad.
        adPager.setVisibility(View.GONE);
        // position is 0-based and the slots 1-based: slots [3] put the ad on position 2.
        if (open_feed_ad == 1 && mFeedIndexes.contains(position + 1)) {
            // Page 0 holds the feed ad, page 1 is empty.
            SJCSJAdViewPagerAdapter feedAdPages = new SJCSJAdViewPagerAdapter(mActivity, 2, 0, false);
            feedAdPages.setDataOptions(mFeedOptions);
            adPager.setAdapter(feedAdPages);
        } else {
            adPager.setAdapter(null);
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(View itemView) {
            super(itemView);
        }
    }
}
