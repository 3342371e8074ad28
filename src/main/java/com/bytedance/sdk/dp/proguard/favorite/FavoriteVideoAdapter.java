/*
 * Binds the footer and per-item marker of a favorite-video list from the owning page's state, on
 * top of VideoListAdapter's own binding. Each instance is built for one of two pages: the first
 * constructor sets listFragment and leaves fragment null, and the second does the reverse. That is
 * why bindFooterView defers to the superclass, and bindItem and bindItemView stop after the
 * superclass call, when their page reference is null. Footer text comes from flags the page writes
 * after each load, so it reflects whatever the page held when the footer was last rebound.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.adapter.VideoHolder;
import com.bytedance.sdk.dp.proguard.videolist.VideoHolders;
import com.bytedance.sdk.dp.proguard.videolist.VideoListAdapter;

import java.util.Map;

/**
 * Adapter whose footer and per-item draw-only view depend on the owning fragment's state.
 * It serves both pages: FavoriteVideoFragment (listFragment, bound through bindFooter and
 * bindItem) and FavoriteVideoFragment2 (fragment, bound through bindFooterView and bindItemView).
 * Reads hasMore, pendingDeleteItems, fromDrawFragment and sourceTag straight from the fragment
 * each time the footer or an item is bound.
 */
class FavoriteVideoAdapter extends VideoListAdapter {

    /**
     * Exactly one of these two page references is non-null, fixed by which constructor was used.
     */
    final FavoriteVideoFragment listFragment;
    final FavoriteVideoFragment2 fragment;

    /**
     * Uses the RecyclerView-taking superclass constructor; FavoriteVideoFragment.initViews creates
     * the adapter through this one.
     */
    FavoriteVideoAdapter(FavoriteVideoFragment favoriteVideoFragment, DPHomePageViewModel viewModel,
                         DPWidgetUserProfileParam params, RecyclerView recyclerView) {
        super(viewModel, params, recyclerView);
        this.listFragment = favoriteVideoFragment;
        this.fragment = null;
    }

    FavoriteVideoAdapter(FavoriteVideoFragment2 fragment, DPHomePageViewModel viewModel,
                         DPWidgetUserProfileParam params, Map extraParams) {
        super(viewModel, params, extraParams);
        this.fragment = fragment;
        this.listFragment = null;
    }

    @Override
    public void bindFooter(VideoHolders.FooterHolder holder) {
        // The footer has three outcomes. When authorLoadMore is true it shows the more-from-author
        // text. When the page came from the draw page and source is "fromDrawFragment" it shows a
        // clickable hint with the action view visible. Otherwise it shows the plain no-more-videos
        // text with the action view hidden.
        if (!listFragment.authorLoadMore) {
            if (listFragment.fromDrawPage && TextUtils.equals(listFragment.source, "fromDrawFragment")) {
                FooterHintHelper.setClickableHint(holder.hintView, new FooterHintHelper.OnHintClickListener() {
                    @Override
                    public void onClick(View view) {
                        // source is read again at click time rather than captured at bind time. If
                        // it still equals "fromDrawFragment" the page goes back; otherwise a
                        // draw-play activity starts with the page's scene, listener and luck-view
                        // setting.
                        boolean isFromDrawFragment = TextUtils.equals(listFragment.source, "fromDrawFragment");
                        if (isFromDrawFragment) {
                            listFragment.goBack();
                        } else {
                            DPDrawPlayActivity.start(null, null, null, listFragment.params.mScene, listFragment.params
                                    .mIDPDrawListener, null, listFragment.params.mDisableLuckView);
                        }
                    }
                });
                holder.actionView.setVisibility(View.VISIBLE);
            } else {
                holder.hintView.setText(R.string.ttdp_no_more_video_hint1);
                holder.actionView.setVisibility(View.GONE);
            }
        } else {
            holder.hintView.setText(R.string.ttdp_author_loadmore_yes);
            holder.actionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindItem(VideoHolders.ItemHolder holder) {
        super.bindItem(holder);
        if (listFragment == null) {
            return;
        }
        // Visibility is set on every bind, both ways, so a recycled holder never keeps the
        // previous item's draw-only state.
        holder.drawOnlyView.setVisibility(TextUtils.equals(listFragment.source, "fromDrawFragment") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindFooterView(VideoHolder.FooterHolder holder) {
        if (fragment == null) {
            super.bindFooterView(holder);
            return;
        }
        // hasMore wins and shows the load-more text. With no more pages, pending deletions take
        // precedence over the draw and no-more hints. For example, hasMore false with three
        // pending items shows the invalid-items hint built from count 3, and the arrow is hidden.
        if (!fragment.hasMore) {
            if (fragment.pendingDeleteItems.isEmpty()) {
                if (fragment.fromDrawFragment && TextUtils.equals(fragment.sourceTag, "fromDrawFragment")) {
                    // This is the only branch that shows the arrow; every other branch hides it,
                    // so a recycled footer never keeps a stale arrow.
                    FooterHintHelper.showEmptyHint(holder.hintText, new EmptyHintClickListener(this));
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.hintText.setText(R.string.ttdp_no_more_video_hint1);
                    holder.arrowView.setVisibility(View.GONE);
                }
            } else {
                FooterHintHelper.showInvalidHint(holder.hintText, fragment.pendingDeleteItems.size(), new LoadMoreClickListener(this));
                holder.arrowView.setVisibility(View.GONE);
            }
        } else {
            holder.hintText.setText(R.string.ttdp_author_loadmore_yes);
            holder.arrowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindItemView(VideoHolder.ItemHolder holder) {
        super.bindItemView(holder);
        if (fragment == null) {
            return;
        }
        // As in bindItem, the mark is set on every bind so recycled holders match the page's
        // current sourceTag.
        holder.markView.setVisibility(TextUtils.equals(fragment.sourceTag, "fromDrawFragment") ? View.VISIBLE : View.GONE);
    }

}
