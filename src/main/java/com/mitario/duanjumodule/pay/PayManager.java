/*
 * Starts Alipay or WeChat payments through SJPayTool and turns their results into a callback to
 * the H5 page. Each open call validates the params (null sends a code -4 callback and stops) and
 * then registers a common listener that maps success, failure and cancel to a result map passed to
 * callbackH5. handlePayWxResult and handlePayAliResult dispatch the platform result to that
 * listener and clear it in a finally block, so each registration delivers at most one result. Only
 * one listener is held, so a second open call before a result arrives replaces the first.
 */
package com.mitario.duanjumodule.pay;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.SJActivity;
import com.duanjup.cmwhtaqi.apppay.SJPayTool;
import com.duanjup.cmwhtaqi.apppay.ali.PayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付管理器
 */
public class PayManager {
    /**
     * Volatile plus double-checked locking in getInstance gives one shared instance that other
     * threads see fully built.
     */
    private static volatile PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void openAliPay(JSONObject payParams) {
        if (!checkPayParams(payParams)) {
            return;
        }
        //注册通用支付结果监听
        registerCommonPayResultListener();
        //isCycle:是否使用周期扣款
        boolean useCycle = payParams.getBooleanValue("isCycle");
        Log.i("PayManager", "openAliPay 是否使用周期扣款: " + useCycle);
        Log.i("PayManager", "openAliPay 打开支付宝支付: " + payParams.toString());
        if (useCycle) {
            // Only the call's return value is logged here; the outcome sent to H5 comes through
            // handlePayAliResult and the listener.
            Log.i("PayManager", "openAliPay 支付宝支付，使用周期扣款: " + SJPayTool.getInstance().aliSignPayNoCallback(payParams).toString());
        } else {
            Log.i("PayManager", "openAliPay 支付宝支付，直接购买: " + SJPayTool.getInstance().aliPayNoCallback(payParams).toString());
        }
    }

    public void openWxPay(JSONObject payParams) {
        if (!checkPayParams(payParams)) {
            return;
        }
        //注册通用支付结果监听
        registerCommonPayResultListener();
        // As with Alipay, the returned value is only logged; the result reaches H5 through
        // handlePayWxResult.
        Log.i("PayManager", "openWxPay 微信支付: " + SJPayTool.getInstance().wxPayNoCallback(payParams).toString());
    }

    private void registerCommonPayResultListener() {
        // A new listener is built for each open call and replaces any one still pending.
        registerPayResultListener(new PayResultListener() {
            @Override
            public void onPaySuccess() {
                // 支付成功
                Map result = new HashMap();
                // Success uses inner code 0 for both platforms.
                result.put("code", 0);
                result.put("msg", "支付成功");
                Log.d("PayManager", "onPaySuccess 支付成功，回调参数: " + result);
                callbackH5(result);
            }

            @Override
            public void onPayFailed(int code, String errorMessage) {
                // 微信支付失败
                Log.e("PayManager", "onPayFailed 微信支付失败 errorCode: " + code + " errorMsg: " + errorMessage);
                Map<String, Object> result = new HashMap<>();
                // The WeChat failure code stays an int, for example -1.
                result.put("code", code);
                result.put("msg", errorMessage);
                callbackH5(result);
            }

            @Override
            public void onPayFailed(String resultStatus, String result) {
                // 支付宝支付失败
                Log.e("PayManager", "onPayFailed 支付宝支付失败 errorCode: " + resultStatus + " errorMsg: " + result);
                Map<String, Object> resultMap = new HashMap<>();
                // The Alipay status stays a string, so H5 gets a string code here, for example
                // "4000", and an int code from other paths.
                resultMap.put("code", resultStatus);
                resultMap.put("msg", result);
                callbackH5(resultMap);
            }

            @Override
            public void onPayCancel() {
                // 支付取消
                Log.e("PayManager", "onPayCancel 支付已取消");
                Map<String, Object> result = new HashMap<>();
                // Cancel uses -2 for both platforms, the same value WeChat uses for cancel.
                result.put("code", -2);
                result.put("msg", "支付取消");
                callbackH5(result);
            }
        });
    }


    private boolean checkPayParams(JSONObject payParams) {
        // Null params report -4 to H5 right away; no listener is registered and SJPayTool is not
        // called.
        if (payParams == null) {
            Log.e("PayManager", "checkPayParams: payParams is null");
            Map<String, Object> result = new HashMap<>();
            result.put("code", -4);
            result.put("msg", "数据格式错误");
            callbackH5(result);
            return false;
        }
        return true;
    }

    // ==================== 支付结果监听 ====================

    private PayResultListener payResultListener;

    /**
     * 注册支付结果监听器
     */
    public void registerPayResultListener(PayResultListener listener) {
        // Single slot; a later registration overwrites an earlier one.
        this.payResultListener = listener;
    }

    /**
     * 处理微信支付结果
     */
    public void handlePayWxResult(int errorCode, String errorMsg) {
        Log.d("PayManager", "handlePayResult 微信支付结果回调 errorCode: " + errorCode + " errorMsg: " + errorMsg);
        // The finally clears the listener even if a callback throws, so a later result with no new
        // registration is only logged.
        try {
            // For example 0 gives success, -1 a failure with the SDK message, -2 a cancel, and -5
            // a failure with the fixed message but code -5 kept.
            if (errorCode == 0) {
                // 支付成功
                if (payResultListener != null) {
                    payResultListener.onPaySuccess();
                }
            } else if (errorCode == -1) {
                // 支付失败
                if (payResultListener != null) {
                    payResultListener.onPayFailed(errorCode, errorMsg);
                }
            } else if (errorCode == -2) {
                // 支付取消
                if (payResultListener != null) {
                    payResultListener.onPayCancel();
                }
            } else {
                // 其他错误码，作为失败处理
                if (payResultListener != null) {
                    payResultListener.onPayFailed(errorCode, "支付出错，请稍后再试");
                }
            }
        } finally {
            // 回调完成后移除监听器
            clearPayResultListener();
        }
    }

    /**
     * 处理支付宝支付结果回调
     */
    public void handlePayAliResult(PayResult payResult) {
        // payResult must be non-null; a null status string falls through to the failure branch.
        String resultStatus = payResult.getResultStatus();
        Log.i("PayManager", "handlePayAliResult 支付宝支付结果回调 resultStatus: " + resultStatus + " 支付结果: " + payResult.toString());
        try {
            // "9000" gives success and "6001" a cancel; any other status, for example "4000",
            // becomes onPayFailed("4000", fixed message).
            if (TextUtils.equals(resultStatus, "9000")) {
                // 支付成功
                if (payResultListener != null) {
                    payResultListener.onPaySuccess();
                }
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 支付取消
                if (payResultListener != null) {
                    payResultListener.onPayCancel();
                }
            } else {
                // 支付失败
                if (payResultListener != null) {
                    payResultListener.onPayFailed(resultStatus, "支付出错，请稍后再试");
                }
            }
        } finally {
            // 回调完成后移除监听器
            clearPayResultListener();
        }
    }

    /**
     * 清除支付结果监听器
     */
    private void clearPayResultListener() {
        payResultListener = null;
        Log.d("PayManager", "clearPayResultListener: 已清除支付结果监听器");
    }

    /**
     * 支付结果监听接口
     */
    public interface PayResultListener {
        void onPaySuccess(); // 支付成功

        void onPayFailed(int code, String errorMessage); // 微信支付失败

        void onPayFailed(String resultStatus, String result); // 支付宝支付失败

        void onPayCancel(); // 支付取消
    }

    /**
     * The outer code 0 and msg "success" are fixed; the real outcome is in data.code, for example
     * a cancel sends {code:0, func:"openPay", data:{code:-2, msg:"支付取消"}, msg:"success"}.
     */
    private void callbackH5(Map<String, Object> result) {
        Log.i("PayManager", "callbackH5 回调H5: " + result.toString());
        JSONObject callbackResult = new JSONObject();
        callbackResult.put("code", 0);
        callbackResult.put("func", "openPay");
        callbackResult.put("data", result);
        callbackResult.put("msg", "success");
        SJActivity.callBack("openPay", callbackResult);
    }

}
