/*
 * Copies three keys out of the result map once, at construction; missing keys read as null.
 */
package com.duanjup.cmwhtaqi.apppay.ali;

import java.util.Map;

/** The ali pay task's result map: resultStatus ("9000" paid), result and msg. */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String msg;

    public PayResult(Map<String, String> rawResult) {
        // rawResult must not be null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        msg = rawResult.get("msg");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // toString is the only reader of msg and result in this class.
        return "PayResult{resultStatus=" + resultStatus + ", msg=" + msg + ", result=" + result + "}";
    }
}
