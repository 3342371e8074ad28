package com.bytedance.sdk.dp.core;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the content SDK's luck (reward campaign) service. No campaign runs here: its view
 * stays hidden and no listener is set unless the host sets one.
 */
public final class LuckInfo {

    public interface NewsListener {
        void onNotifyToast();
    }

    public static NewsListener sNewsListener;

    private LuckInfo() {
    }

    public static View createLuckView(Context context, String scene) {
        View view = new View(context);
        view.setTag(scene);
        view.setVisibility(View.GONE);
        return view;
    }
}
