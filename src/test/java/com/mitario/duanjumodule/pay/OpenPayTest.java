/*
 * Calls DuanJuTool.openPay with ali and wx payloads, and checks the code and msg of each openPay
 * event the page received, read from SJActivity log lines. PayManager's log text shows which
 * payment path was taken. AliPayTask.setPaid and WxPayApi.setPaid decide whether a payment
 * succeeds; they are static, so tearDown puts both back to unpaid. Some tests feed SDK result
 * codes straight into PayManager's handlers to check how each code maps to the page's code.
 */
package com.mitario.duanjumodule.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.duanjup.cmwhtaqi.apppay.ali.PayResult;
import com.mitario.duanjumodule.DuanJuTool;
import com.paysdk.ali.AliPayTask;
import com.paysdk.wx.WxPayApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The page command openPay, through SJActivity and DuanJuTool on the billing stand-in (stubs/com/paysdk). */
@RunWith(RobolectricTestRunner.class)
public class OpenPayTest {
    private DuanJuTool tool;

    @Before
    public void setUp() {
        SJActivity activity = Robolectric.buildActivity(SJActivity.class).setup().get();
        // The bridge object is taken from the activity's WebView, as the page would reach it, so
        // each call goes through SJActivity's callback logging.
        tool = (DuanJuTool) shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("DuanJuTool");
    }

    @After
    public void tearDown() {
        // The paid flags are static and would otherwise carry into the next test's first payment.
        AliPayTask.setPaid(false);
        WxPayApi.setPaid(false);
    }

    /** The data of each openPay event the page got, in order. */
    private static List<JSONObject> events() {
        // Events are kept in log order. Each entry is only the "data" object of the logged JSON,
        // which carries code and msg.
        return ShadowLog.getLogsForTag("SJActivity").stream()
                .filter(item -> item.msg.startsWith("callBack openPay "))
                .map(item -> JSON.parseObject(item.msg.substring("callBack openPay ".length())).getJSONObject("data"))
                .collect(Collectors.toList());
    }

    /** Runs the main looper until the page has n openPay events (the ali task answers on its own thread). */
    private static JSONObject awaitEvent(int n) throws InterruptedException {
        // Up to 500 rounds of idling the looper and sleeping 10 ms, about five seconds in all. The
        // ali task answers on its own thread, so both are needed. Exactly n events must exist, so
        // an extra, unexpected event also fails; the nth event (1-based) is returned.
        for (int i = 0; i < 500 && events().size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, events().size());
        return events().get(n - 1);
    }

    private static void assertData(JSONObject data, Object code, String msg) {
        // The code is compared with Object equality, so its type matters. The unpaid ali payment
        // must give the string "4000", while successes give the integer 0.
        assertEquals(code, data.get("code"));
        assertEquals(msg, data.getString("msg"));
    }

    private static boolean logged(String text) {
        // A substring match on any PayManager log line. It only tells which branch ran, not how
        // often.
        return ShadowLog.getLogsForTag("PayManager").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void aliOneOffAndCycleOnBillingStandIn_unpaidThenPaidByTest() throws Exception {
        tool.openPay("{\"payType\":\"ali\",\"payParams\":{\"orderInfo\":\"order-1\"}}", "openPay");
        // Unpaid, a one-off ali order answers "4000" as a string with the generic error msg, and
        // the one-off branch is logged.
        assertData(awaitEvent(1), "4000", "支付出错，请稍后再试");
        assertTrue(logged("直接购买"));

        // Once the payment is marked paid, an order with isCycle true must answer 0 and take the
        // cycle branch.
        AliPayTask.setPaid(true);
        tool.openPay("{\"payType\":\"ali\",\"payParams\":{\"orderInfo\":\"order-2\",\"isCycle\":true}}", "openPay");
        assertData(awaitEvent(2), 0, "支付成功");
        assertTrue(logged("使用周期扣款"));
    }

    @Test
    public void wxOnBillingStandIn_cancelledThenPaidByTest_oneResultPerPayment() throws Exception {
        tool.openPay("{\"payType\":\"wx\",\"payParams\":{\"appId\":\"wx-app\",\"prepayId\":\"p1\"}}", "openPay");
        // Unpaid, wx answers -2, the cancel code.
        assertData(awaitEvent(1), -2, "支付取消");

        // The second wx payment is the second event; it must report success only after paid was
        // set.
        WxPayApi.setPaid(true);
        tool.openPay("{\"payType\":\"wx\",\"payParams\":{\"appId\":\"wx-app\",\"prepayId\":\"p2\"}}", "openPay");
        assertData(awaitEvent(2), 0, "支付成功");

        // The listener is gone after its one result: a late result reaches the page no more.
        PayManager.getInstance().handlePayWxResult(-1, "late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events().size());
    }

    @Test
    public void nullPayloadAnswersMinus4AndStartsNoPayment() throws Exception {
        // A missing payParams and an explicit null are both answered with -4, the format error.
        tool.openPay("{\"payType\":\"ali\"}", "openPay");
        tool.openPay("{\"payType\":\"wx\",\"payParams\":null}", "openPay");
        assertData(awaitEvent(2), -4, "数据格式错误");
        assertData(events().get(0), -4, "数据格式错误");
        // Real time and looper time together give any late payment answer a chance to arrive,
        // which would make a third event.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events().size());
        // Neither payment branch may be logged, so no payment was started for either call.
        assertFalse(logged("openAliPay") || logged("openWxPay"));
    }

    /** SDK codes the billing stand-in never gives: wx -1 keeps the SDK's message, other codes get a generic one; ali 6001 is a cancel. */
    @Test
    public void sdkCodesMapToPageCodes() throws Exception {
        // An empty payParams object counts as present, unlike a missing one: a payment starts, and
        // the result fed in next is the one reported.
        tool.openPay("{\"payType\":\"wx\",\"payParams\":{}}", "openPay");
        PayManager.getInstance().handlePayWxResult(-1, "签名错误");
        assertData(awaitEvent(1), -1, "签名错误");

        tool.openPay("{\"payType\":\"wx\",\"payParams\":{}}", "openPay");
        PayManager.getInstance().handlePayWxResult(-5, "x");
        assertData(awaitEvent(2), -5, "支付出错，请稍后再试");

        tool.openPay("{\"payType\":\"wx\",\"payParams\":{}}", "openPay");
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "6001");
        // The ali result is accepted while a wx payment waits. The single pending listener takes
        // whichever result arrives first and maps 6001 to -2.
        PayManager.getInstance().handlePayAliResult(new PayResult(raw));
        assertData(awaitEvent(3), -2, "支付取消");
        // the stand-in's own late answers find no listener
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, events().size());
    }
}
