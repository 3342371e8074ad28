/*
 * Sets hint text on a footer TextView and wires its taps to a listener. Each call replaces both
 * the text and any earlier click handler.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.dp.dpsdk_lite.R;

/**
 * Puts the favourites footer's hints into its text view: the clickable empty hint, which invites
 * the user to watch more videos, and the invalid-items hint with its count, which offers to clear
 * them. A tap on either goes to the listener.
 */
class FooterHintHelper {

    interface OnHintClickListener {
        void onClick(View v);
    }

    private FooterHintHelper() {
    }

    /**
     * Delegates unchanged to setClickableHint.
     */
    static void showEmptyHint(TextView hintView, OnHintClickListener listener) {
        setClickableHint(hintView, listener);
    }

    static void setClickableHint(TextView hintView, OnHintClickListener listener) {
        hintView.setText(R.string.ttdp_favorite_empty_hint);
        // listener must not be null: a bound method reference on a null receiver throws at once,
        // before any tap.
        hintView.setOnClickListener(listener::onClick);
    }

    static void showInvalidHint(TextView hintView, int count, OnHintClickListener listener) {
        // The count fills the format argument of the invalid-hint string; for example, count 3
        // puts 3 into the text.
        hintView.setText(hintView.getResources().getString(R.string.ttdp_favorite_invalid_hint, count));
        hintView.setOnClickListener(listener::onClick);
    }
}
