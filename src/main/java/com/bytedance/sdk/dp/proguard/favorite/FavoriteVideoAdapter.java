package com.bytedance.sdk.dp.proguard.favorite;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.core.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.core.business.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.videolist.VideoHolders;
import com.bytedance.sdk.dp.proguard.videolist.VideoListAdapter;

/**
 * Adapter whose footer and per-item draw-only view depend on the owning fragment's state.
 */
class FavoriteVideoAdapter extends VideoListAdapter {

    final FavoriteVideoFragment fragment;

    FavoriteVideoAdapter(FavoriteVideoFragment favoriteVideoFragment, DPHomePageViewModel viewModel,
                         DPWidgetUserProfileParam params, RecyclerView recyclerView) {
        super(viewModel, params, recyclerView);
        this.fragment = favoriteVideoFragment;
    }

    @Override
    public void bindFooter(VideoHolders.FooterHolder holder) {
        // Footer cases: more from the author shows the load-more text; otherwise the clickable
        // hint and action appear only when opened from the draw fragment; every other case shows
        // the no-more hint.
        if (!fragment.authorLoadMore) {
            if (fragment.fromDrawPage && TextUtils.equals(fragment.source, "fromDrawFragment")) {
                FooterHintHelper.setClickableHint(holder.hintView, new FooterHintHelper.OnHintClickListener() {
                    @Override
                    public void onHintClick(View view) {
                        // The source is checked again at click time because it is a mutable field.
                        // At bind time it already matched.
                        boolean isFromDrawFragment = TextUtils.equals(fragment.source, "fromDrawFragment");
                        if (isFromDrawFragment) {
                            fragment.goBack();
                        } else {
                            DPDrawPlayActivity.start(null, null, null, fragment.params.mScene, fragment.params
                                    .mIDPDrawListener, null, fragment.params.mDisableLuckView);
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
        // Visibility is set on every bind because holders are recycled.
        holder.drawOnlyView.setVisibility(TextUtils.equals(fragment.source, "fromDrawFragment") ? View.VISIBLE : View.GONE);
    }
}
