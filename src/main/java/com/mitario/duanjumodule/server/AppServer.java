/*
 * Sends a JSON body by POST and hands back the parsed JSON reply. postJson reads the current
 * context on the calling thread, runs the request on ExecutorManager's pool and posts exactly one
 * callback to the main looper: onSuccess with the reply object, or onError with the exception text
 * when there is no context, the request fails, the status is not 2xx or the reply is not a JSON
 * object. post does the HTTP work and always disconnects.
 */
package com.mitario.duanjumodule.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.aliLogin.ExecutorManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's server: posts JSON to a path under the base URL (the setting app_server_url) off the UI
 * thread and answers on the UI thread.
 */
public class AppServer {
    /**
     * Handler on the main looper, so both callbacks run on the UI thread whatever thread did the
     * request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface RequestCallback {
        void onSuccess(JSONObject response);

        void onError(String error);
    }

    public static void postJson(final String path, final Map<String, String> headers, final JSONObject body,
                                final RequestCallback callback) {
        // Read before the hop to the pool; a null here becomes an IOException inside the task,
        // reported through onError.
        final Context context = SJActivity.getCurrentContext();
        ExecutorManager.run(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                String error = null;
                try {
                    if (context == null) {
                        throw new IOException("app not started");
                    }
                    // The path is joined to the base URL as is, with no separator added.
                    response = new JSONObject(post(context.getString(R.string.app_server_url) + path, headers, body));
                } catch (IOException | JSONException e) {
                    error = e.toString();
                }
                // Copied into finals for the inner Runnable; exactly one of the two is non-null.
                final JSONObject result = response;
                final String failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(failure);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, Map<String, String> headers, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each wait up to 10 s, so an unresponsive server ends in onError
            // rather than a stuck pool thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division sorts by status class: 200 and 204 give 2 and pass, while 302 gives
            // 3 and 404 gives 4 and throw.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks until read returns -1 at the end of the body.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs whether the request succeeds or throws, releasing the connection.
            connection.disconnect();
        }
    }
}
