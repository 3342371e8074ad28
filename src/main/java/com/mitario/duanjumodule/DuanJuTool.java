package com.mitario.duanjumodule;

import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mitario.duanjumodule.pay.PayManager;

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

    /**
     * Page command openPay: options {"payType": "wx" for 微信, else 支付宝, "payParams": {...}}.
     * The result comes back under the fixed alias "openPay".
     */
    @JavascriptInterface
    public void openPay(String options, String callback) {
        JSONObject json = parse(options);
        boolean wx = "wx".equals(json.getString("payType"));
        JSONObject payParams = json.getJSONObject("payParams");
        runOnUi(() -> {
            if (wx) {
                PayManager.getInstance().openWxPay(payParams);
            } else {
                PayManager.getInstance().openAliPay(payParams);
            }
        });
    }

    private void runOnUi(Runnable command) {
        mActivity.runOnUiThread(command);
    }
}
