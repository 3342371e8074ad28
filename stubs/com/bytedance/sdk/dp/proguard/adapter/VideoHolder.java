package com.bytedance.sdk.dp.proguard.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the content SDK's video list holders.
 */
public final class VideoHolder {

    private VideoHolder() {
    }

    /** The last row: a hint and an arrow that acts on the page. */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public final TextView hintText;
        public final View arrowView;

        public FooterHolder(View itemView, TextView hintText, View arrowView) {
            super(itemView);
            this.hintText = hintText;
            this.arrowView = arrowView;
        }
    }

    /** One video cell: its title and the mark shown for the draw page. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final View markView;

        public ItemHolder(View itemView, TextView titleView, View markView) {
            super(itemView);
            this.titleView = titleView;
            this.markView = markView;
        }
    }
}
