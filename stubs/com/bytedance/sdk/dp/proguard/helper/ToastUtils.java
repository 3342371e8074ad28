package com.bytedance.sdk.dp.proguard.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the content SDK's toast helper.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
