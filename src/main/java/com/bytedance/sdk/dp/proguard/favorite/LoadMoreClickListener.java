/*
 * Handles a footer hint click by opening the clear-confirm dialog on the fragment's host activity,
 * with confirmation handled by a DeleteConfirmListener that holds this listener.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import android.view.View;

class LoadMoreClickListener implements FooterHintHelper.OnHintClickListener {

    final FavoriteVideoAdapter adapter;

    LoadMoreClickListener(FavoriteVideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ClearConfirmDialog.show(adapter.fragment.getHostActivity(), new DeleteConfirmListener(this));
    }

}
