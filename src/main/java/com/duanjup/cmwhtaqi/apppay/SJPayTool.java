/*
 * Turns page-supplied payment parameters into calls on the ali pay task and the wx pay API, using
 * the current SJActivity as context. Ali work runs on a new background thread, and its result map
 * is wrapped in PayResult and posted to PayManager on the main thread. Wx results reach PayManager
 * through the API's response callback.
 */
package com.duanjup.cmwhtaqi.apppay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.SJActivity;
import com.duanjup.cmwhtaqi.apppay.ali.PayResult;
import com.mitario.duanjumodule.pay.PayManager;
import com.paysdk.ali.AliPayTask;
import com.paysdk.wx.WxPayApi;

import java.util.Map;

/**
 * Starts a payment with the payment SDKs and hands the result to {@link PayManager}.
 * Each method returns whether the payment was handed to the SDK.
 */
public class SJPayTool {
    private static final SJPayTool INSTANCE = new SJPayTool();
    /**
     * Used only to bring ali results back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static SJPayTool getInstance() {
        return INSTANCE;
    }

    /** 支付宝直接购买: payParams.orderInfo is the signed order from the app's server. */
    public Boolean aliPayNoCallback(JSONObject payParams) {
        // A missing orderInfo gives null, which is passed on to the task as is.
        return startAli(payParams.getString("orderInfo"), false);
    }

    /** 支付宝周期扣款 (sign and pay): payParams.orderInfo is the signed order from the app's server. */
    public Boolean aliSignPayNoCallback(JSONObject payParams) {
        return startAli(payParams.getString("orderInfo"), true);
    }

    /** 微信支付: payParams carry appId, prepayId, nonceStr, timeStamp, sign. */
    public Boolean wxPayNoCallback(JSONObject payParams) {
        WxPayApi.PayRequest req = new WxPayApi.PayRequest();
        req.appId = payParams.getString("appId");
        req.prepayId = payParams.getString("prepayId");
        req.nonceStr = payParams.getString("nonceStr");
        req.timeStamp = payParams.getString("timeStamp");
        req.sign = payParams.getString("sign");
        // getCurrentContext returns null when no SJActivity is alive, and that null goes to the
        // API unchanged.
        WxPayApi api = new WxPayApi(SJActivity.getCurrentContext(), req.appId);
        // The return value is whatever sendReq reports; the response callback later passes errCode
        // and errStr to PayManager.
        return api.sendReq(req, resp -> PayManager.getInstance().handlePayWxResult(resp.errCode, resp.errStr));
    }

    // The pay task blocks until the user is done, so it runs off the UI thread; the result comes back on it.
    private Boolean startAli(String orderInfo, boolean sign) {
        // The context is captured before the thread starts, so the task uses the activity that was
        // current at call time.
        Context context = SJActivity.getCurrentContext();
        new Thread(() -> {
            AliPayTask task = new AliPayTask(context);
            Map<String, String> result = sign ? task.sign(orderInfo) : task.pay(orderInfo);
            mMainHandler.post(() -> PayManager.getInstance().handlePayAliResult(new PayResult(result)));
        }, "SJPayTool-ali").start();
        // Always TRUE: it reports that the task was started, not how the payment ended.
        return Boolean.TRUE;
    }
}
