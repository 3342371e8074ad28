/*
 * Builds and shows a two-button alert over the given activity and returns it already visible. Only
 * the positive button reaches the caller's listener, which receives that button's view. The
 * negative button has no handler, so it just dismisses.
 */
package com.bytedance.sdk.dp.proguard.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.bytedance.sdk.dp.dpsdk_lite.R;

/**
 * Asks before the unavailable videos are cleared: confirm calls the listener, cancel only closes.
 */
class ClearConfirmDialog {

    interface OnConfirmListener {
        void onConfirm(View v);
    }

    private ClearConfirmDialog() {
    }

    /**
     * listener is only called on confirm, so a null listener goes unnoticed until the positive
     * button is tapped.
     */
    static AlertDialog show(Activity activity, final OnConfirmListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.ttdp_favorite_clear_message)
                .setPositiveButton(R.string.ttdp_favorite_clear_confirm,
                        (dialog, which) -> listener.onConfirm(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(R.string.ttdp_favorite_clear_cancel, null)
                .show();
    }
}
