package com.mitario.duanjumodule;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The page's way into the module: SJActivity registers it as the JavaScript interface
 * "DuanJuTool". Each command takes its options as JSON text and the alias that its events come
 * back under, and runs the module's own call on the UI thread.
 */
public class DuanJuTool {
    private static final String TAG = "DuanJuTool";

    private final FragmentActivity mActivity;

    public DuanJuTool(FragmentActivity activity) {
        mActivity = activity;
    }

    /** Parses a command's options; empty or broken text gives empty options. */
    private static JSONObject parse(String options) {
        try {
            JSONObject json = JSON.parseObject(options);
            return json == null ? new JSONObject() : json;
        } catch (RuntimeException e) {
            Log.w(TAG, "bad options: " + options, e);
            return new JSONObject();
        }
    }

    private void runOnUi(Runnable command) {
        mActivity.runOnUiThread(command);
    }
}
