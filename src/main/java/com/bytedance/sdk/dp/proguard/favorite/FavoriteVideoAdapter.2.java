package com.bytedance.sdk.dp.proguard.favorite;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.adapter.BaseVideoAdapter;
import com.bytedance.sdk.dp.proguard.adapter.VideoHolder;

import java.util.Map;

/**
 * Reads hasMore, pendingDeleteItems, fromDrawFragment and sourceTag straight from the fragment
 * each time the footer or an item is bound.
 */
class FavoriteVideoAdapter extends BaseVideoAdapter {

    final FavoriteVideoFragment2 fragment;

    FavoriteVideoAdapter(FavoriteVideoFragment2 fragment, DPHomePageViewModel viewModel,
                         DPWidgetUserProfileParam params, Map extraParams) {
        super(viewModel, params, extraParams);
        this.fragment = fragment;
    }

    @Override
    public void bindFooterView(VideoHolder.FooterHolder holder) {
        // Footer states, in order: more pages give a load-more hint; otherwise a non-empty pending
        // list gives the invalid hint with its count; otherwise the text depends on how the page
        // was opened.
        if (!fragment.hasMore) {
            if (fragment.pendingDeleteItems.isEmpty()) {
                // The empty hint needs both the flag and the tag to match.
                if (fragment.fromDrawFragment && TextUtils.equals(fragment.sourceTag, "fromDrawFragment")) {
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
        // The mark is shown only when opened with the "fromDrawFragment" tag.
        holder.markView.setVisibility(TextUtils.equals(fragment.sourceTag, "fromDrawFragment") ? View.VISIBLE : View.GONE);
    }

}
