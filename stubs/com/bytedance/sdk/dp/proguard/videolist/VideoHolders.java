package com.bytedance.sdk.dp.proguard.videolist;

import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.dp.proguard.adapter.VideoHolder;

/**
 * Stand-in for the content SDK's older holder names: the same holders as {@link VideoHolder},
 * their views under the names the list adapter uses.
 */
public final class VideoHolders {

    private VideoHolders() {
    }

    public static class FooterHolder extends VideoHolder.FooterHolder {
        public final TextView hintView;
        public final View actionView;

        public FooterHolder(View itemView, TextView hintText, View arrowView) {
            super(itemView, hintText, arrowView);
            this.hintView = hintText;
            this.actionView = arrowView;
        }
    }

    public static class ItemHolder extends VideoHolder.ItemHolder {
        public final View drawOnlyView;

        public ItemHolder(View itemView, TextView titleView, View markView) {
            super(itemView, titleView, markView);
            this.drawOnlyView = markView;
        }
    }
}
