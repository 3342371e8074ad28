// Stand-in for the content SDK's entry point (drama part): init reads the settings file it is
// given from the app's assets, start reports on the main looper whether that worked, and the
// factory hands out drama widgets for the dramas listed under the file's "drama" key.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DPSdk {

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String errMsg);
    }

    private static JSONObject sDramaSettings;
    private static String sError = "not initialised";
    private static boolean sStarted;
    private static final Factory FACTORY = new Factory();

    private DPSdk() {
    }

    public static void init(Context context, String settingsFile, DPSdkConfig config) {
        sDramaSettings = null;
        try (InputStream in = context.getAssets().open(settingsFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            sDramaSettings = new JSONObject(out.toString("UTF-8")).getJSONObject("drama");
            sError = null;
        } catch (IOException | JSONException e) {
            sError = settingsFile + ": " + e.getMessage();
        }
    }

    public static void start(final StartListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sStarted = sDramaSettings != null;
                listener.onStartComplete(sStarted, sStarted ? "" : sError);
            }
        });
    }

    public static boolean isStartSuccess() {
        return sStarted;
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static final class Factory {
        private Factory() {
        }

        /** The widget reports onDPRequestFail when the settings list no drama with params.id. */
        public IDPWidget createDramaDetail(DPWidgetDramaDetailParams params) {
            DPDrama drama = null;
            long episodeMs = 10000;
            if (sDramaSettings != null) {
                episodeMs = sDramaSettings.optLong("episode_ms", episodeMs);
                JSONArray dramas = sDramaSettings.optJSONArray("dramas");
                for (int i = 0; dramas != null && i < dramas.length(); i++) {
                    JSONObject item = dramas.optJSONObject(i);
                    if (item != null && item.optLong("id") == params.id) {
                        drama = new DPDrama();
                        drama.id = params.id;
                        drama.title = item.optString("title");
                        drama.total = item.optInt("total");
                        drama.desc = item.optString("desc");
                    }
                }
            }
            return DramaDetailWidget.create(params, drama, episodeMs);
        }
    }
}
