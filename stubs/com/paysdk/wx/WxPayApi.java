// Stand-in for the wx (微信) payment SDK's API: a billing stand-in with no pay service behind it.
// It answers each request on the main looper with errCode -2 (user left unpaid) unless a test has called setPaid(true).
package com.paysdk.wx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WxPayApi {
    private static volatile boolean sPaid;

    /** For tests only: makes every later payment answer paid (errCode 0). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static class PayRequest {
        public String appId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String sign;
    }

    public static class PayResponse {
        public int errCode;
        public String errStr;
    }

    public interface ResponseHandler {
        void onResp(PayResponse resp);
    }

    public WxPayApi(Context context, String appId) {
    }

    /** Sends the request; the response reaches the handler later, on the main looper. */
    public boolean sendReq(PayRequest req, ResponseHandler handler) {
        PayResponse resp = new PayResponse();
        resp.errCode = sPaid ? 0 : -2;
        resp.errStr = sPaid ? "" : "unpaid: no pay service here";
        new Handler(Looper.getMainLooper()).post(() -> handler.onResp(resp));
        return true;
    }
}
