// Stand-in for the ali (支付宝) payment SDK's pay and sign task: a billing stand-in with no pay service
// behind it. It answers unpaid (status "4000") unless a test has called setPaid(true).
package com.paysdk.ali;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AliPayTask {
    private static volatile boolean sPaid;

    /** For tests only: makes every later payment answer paid ("9000"). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public AliPayTask(Context context) {
    }

    /** Pays a one-off order; blocks until done, so call it off the UI thread. */
    public Map<String, String> pay(String orderInfo) {
        return answer(orderInfo);
    }

    /** Signs a cycle (periodic) deduction and pays its first period. */
    public Map<String, String> sign(String orderInfo) {
        return answer(orderInfo);
    }

    private static Map<String, String> answer(String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sPaid ? "9000" : "4000");
        result.put("msg", sPaid ? "paid" : "unpaid: no pay service here");
        result.put("result", sPaid ? orderInfo : "");
        return result;
    }
}
