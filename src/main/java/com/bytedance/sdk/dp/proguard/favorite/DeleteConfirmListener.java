/*
 * Handles confirmation of the clear dialog by reaching the fragment through the load-more
 * listener's adapter and asking the view model to delete the fragment's pending invalid items,
 * skipping the call when none are pending.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import android.view.View;

class DeleteConfirmListener implements ClearConfirmDialog.OnConfirmListener {

    final LoadMoreClickListener loadMoreListener;

    DeleteConfirmListener(LoadMoreClickListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onConfirm(View v) {
        if (loadMoreListener.adapter.fragment.pendingDeleteItems.isEmpty()) {
            return;
        }
        loadMoreListener.adapter.viewModel.deleteVideos(loadMoreListener.adapter.fragment.pendingDeleteItems);
    }

}
