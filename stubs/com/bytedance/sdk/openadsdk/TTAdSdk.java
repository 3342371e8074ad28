/* Stand-in for the ad SDK's entry point: init keeps the config, start reports on the main looper. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {
    public static final int ERROR_NO_APP_ID = 4000;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager sAdManager = new TTAdManager();
    private static TTAdConfig sConfig;
    private static boolean sReady;

    private TTAdSdk() {
    }

    /**
     * Only the config is kept here; the ad SDK also sets itself up with the context in this call.
     */
    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    /** Succeeds once init was given an app id; without one the start fails. */
    public static void start(final Callback callback) {
        final boolean hasAppId = sConfig != null && !TextUtils.isEmpty(sConfig.mAppId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasAppId) {
                    sReady = true;
                    callback.success();
                } else {
                    callback.fail(ERROR_NO_APP_ID, "no app id: call init with an app id first");
                }
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
