/*
 * Handles clicks on the empty-list hint: when the fragment's source tag equals "fromDrawFragment"
 * the page is closed, otherwise a draw-play activity is started with only the scene, draw listener
 * and luck-view flag from the fragment's profile params, the other arguments null.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.dp.core.act.DPDrawPlayActivity;

class EmptyHintClickListener implements FooterHintHelper.OnHintClickListener {

    final FavoriteVideoAdapter adapter;

    EmptyHintClickListener(FavoriteVideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.equals(adapter.fragment.sourceTag, "fromDrawFragment")) {
            adapter.fragment.closePage();
        } else {
            DPDrawPlayActivity.start(
                    null,
                    null,
                    null,
                    adapter.fragment.params.mScene,
                    adapter.fragment.params.mIDPDrawListener,
                    null,
                    adapter.fragment.params.mDisableLuckView
            );
        }
    }

}
