/*
 * Drives DuanJuTool.openLogin the way the page's script calls it, through one-key login, SMS
 * login, refusals and fallbacks to the SMS screen, against a local server started for each test.
 * Each test builds a fresh SJActivity, takes the bridge object the activity registered on its
 * WebView, and marks a player as open so that results also go to the "myVideo" alias. Results are
 * read back from the SJActivity log lines of the form "callBack <alias> <json>" and from
 * UserManager. Server answers come on other threads, so waiting mixes real sleep with main looper
 * time (see waitFor).
 */
package com.mitario.duanjumodule.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.duanjup.cmwhtaqi.SJActivity;
import com.duanjup.server.LocalAppServer;
import com.mitario.duanjumodule.DuanJuTool;
import com.mitario.duanjumodule.aliLogin.AliOneKeyLoginUtil;
import com.mitario.duanjumodule.user.UserInfo;
import com.mitario.duanjumodule.user.UserManager;
import com.mitario.duanjumodule.video.MYMediaFragment;
import com.mobile.auth.gatewayauth.AuthPageActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The page command openLogin, with the sign-in stand-in (stubs/com/mobile/auth/gatewayauth) and the
 * server stand-in (com.duanjup.server.LocalAppServer on loopback) in place of the one-key login SDK
 * and the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLoginTest {
    private SJActivity mActivity;
    /**
     * The object SJActivity added to its WebView under the script name DuanJuTool. Calling its
     * methods directly stands for calls from the page.
     */
    private DuanJuTool mTool;

    @Before
    public void setUp() throws Exception {
        // The singletons keep the first test's activity and context.
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        // Each singleton is reset, not only LoginManager, since each can hold a context from an
        // earlier test's activity.
        ReflectionHelpers.setStaticField(AliOneKeyLoginUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        // Started before each test and stopped in tearDown. One test also stops it partway to get
        // a server that cannot be reached.
        LocalAppServer.start();
        mActivity = Robolectric.buildActivity(SJActivity.class).setup().get();
        // The cast assumes the registered interface object is a DuanJuTool; any other object fails
        // here with a ClassCastException.
        mTool = (DuanJuTool) shadowOf((WebView) mActivity.findViewById(R.id.web_view)).getJavascriptInterface("DuanJuTool");
        DuanJuTool.mMediaFragment = MYMediaFragment.newInstance(new JSONObject(), "myVideo"); // an open player
    }

    @After
    public void tearDown() {
        LocalAppServer.stop();
        DuanJuTool.mMediaFragment = null;
        MYMediaFragment.callbackString = null;
        // Tests set devicePhone to null or to another number. Restoring it keeps later tests on
        // the phone that the successful one-key tests expect to see logged in.
        PhoneNumberAuthHelper.devicePhone = "13800138000";
    }

    /** One-key login on the sign-in stand-in, its token checked by the server stand-in. */
    @Test
    public void oneKeyLoginThroughSignInStandInAndServerStandIn() throws Exception {
        // The second argument is the alias the answer is logged under, which is the alias
        // assertLoggedIn and event look for.
        mTool.openLogin("{\"openOnekeyLogin\":1}", "openLogin");
        Activity page = started(AuthPageActivity.class);
        // The sign-in page's buttons are found by view tag: "login" here, "other" and "back" in
        // the fallback test.
        page.getWindow().getDecorView().findViewWithTag("login").performClick();

        assertLoggedIn("13800138000");
        // The page only closes after the server's answer has been handled, so this waits instead
        // of asserting at once.
        waitFor(page::isFinishing);
    }

    /** One-key off: the SMS screen, its code sent and checked by the server stand-in. */
    @Test
    public void smsLoginThroughServerStandIn() throws Exception {
        mTool.openLogin("{\"openOnekeyLogin\":0}", "openLogin");
        DialogLoginActivity screen = started(DialogLoginActivity.class);
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900139000");
        screen.findViewById(R.id.btn_get_code).performClick();
        // The sent-code toast shows that the server took the code request. Only then is there a
        // code to read back for this number.
        waitFor(() -> mActivity.getString(R.string.login_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.et_code)).setText(LocalAppServer.sentCode("13900139000"));
        // The code typed is the one the server issued for this number, so the check on the server
        // side passes.
        screen.findViewById(R.id.btn_login).performClick();

        assertLoggedIn("13900139000");
        // No wait is needed here, since assertLoggedIn already waited until the login result had
        // reached the page.
        assertTrue(screen.isFinishing());
    }

    /**
     * Other way (700001), back (700000) on the sign-in stand-in's page, a device with no number, and a server
     * stand-in that can't be reached after the one-key token, lead to SMS.
     */
    @Test
    public void otherWayBackAndNoNumberOpenSmsScreen() throws Exception {
        // An empty request ("{}") still opens the one-key page, as started asserts. Both the
        // other-way and back buttons must then open the SMS screen and close the page.
        for (String choice : new String[]{"other", "back"}) {
            mTool.openLogin("{}", "openLogin");
            Activity page = started(AuthPageActivity.class);
            page.getWindow().getDecorView().findViewWithTag(choice).performClick();
            started(DialogLoginActivity.class);
            assertTrue(choice, page.isFinishing());
        }
        // With no device phone, the one-key request goes straight to the SMS screen without
        // showing the sign-in page.
        PhoneNumberAuthHelper.devicePhone = null;
        mTool.openLogin("{\"openOnekeyLogin\":1}", "openLogin");
        started(DialogLoginActivity.class);

        PhoneNumberAuthHelper.devicePhone = "13800138000";
        // The server is stopped after the page opens but before the token is sent. A failed token
        // check must still close the page and fall back to SMS.
        LocalAppServer.stop();
        mTool.openLogin("{\"openOnekeyLogin\":1}", "openLogin");
        Activity page = started(AuthPageActivity.class);
        page.getWindow().getDecorView().findViewWithTag("login").performClick();
        waitFor(page::isFinishing);
        started(DialogLoginActivity.class);
    }

    /** Login opened from a new SJActivity after the first one finished runs on the new one. */
    @Test
    public void loginAfterTheFirstActivityFinishedUsesTheNewOne() throws Exception {
        mTool.openLogin("{\"openOnekeyLogin\":0}", "openLogin");
        started(DialogLoginActivity.class);
        mActivity.finish();
        // The first activity is finished before the second is built. Opening login from the second
        // activity's bridge must then start the sign-in page rather than act on the finished one.
        SJActivity second = Robolectric.buildActivity(SJActivity.class).setup().get();
        ((DuanJuTool) shadowOf((WebView) second.findViewById(R.id.web_view)).getJavascriptInterface("DuanJuTool"))
                .openLogin("{\"openOnekeyLogin\":1}", "openLogin");
        // started reads the application's queue, so it sees the start whichever activity made it;
        // the earlier SMS start was already taken from the queue at the first started call.
        started(AuthPageActivity.class);
    }

    /** A non-zero code from the server stand-in shows its msg and leaves the screen open, on both screens. */
    @Test
    public void serverRefusalShowsItsMsgAndKeepsScreenOpen() throws Exception {
        mTool.openLogin("{\"openOnekeyLogin\":0}", "openLogin");
        DialogLoginActivity screen = started(DialogLoginActivity.class);
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900139000");
        ((EditText) screen.findViewById(R.id.et_code)).setText("123456");
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        PhoneNumberAuthHelper.devicePhone = "10086"; // its token names no phone the server stand-in takes
        mTool.openLogin("{\"openOnekeyLogin\":1}", "openLogin");
        Activity page = started(AuthPageActivity.class);
        page.getWindow().getDecorView().findViewWithTag("login").performClick();
        waitFor(() -> "登录凭证无效".equals(ShadowToast.getTextOfLatestToast()));
        // Extra looper time after the toast makes sure the page is not closed late by the refused
        // answer.
        idle(500);
        assertFalse(page.isFinishing());
        // The toast count is saved so the wait below only passes on a new toast from the second
        // click.
        int toasts = ShadowToast.shownToastCount(); // a second try on the open page is answered too
        page.getWindow().getDecorView().findViewWithTag("login").performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // No callBack line at all: neither refusal is passed to the page, and the user stays a
        // guest.
        assertTrue(ShadowLog.getLogsForTag("SJActivity").isEmpty());
        assertEquals(1, UserManager.getInstance(mActivity).getUserInfo().getGuest());
    }

    /**
     * Waits for the openLogin event first, because the server's answer arrives on another thread.
     * It then expects both the caller's alias and the open player's alias to get a phoneLogin
     * event carrying the phone, and UserManager to hold that phone as the unionId with guest 0.
     */
    private void assertLoggedIn(String phone) throws Exception {
        waitFor(() -> event("openLogin") != null);
        for (String alias : new String[]{"openLogin", "myVideo"}) {
            assertEquals(alias, "phoneLogin", event(alias).getString("func"));
            assertEquals(alias, phone, event(alias).getJSONObject("data").getString("phone"));
        }
        UserInfo user = UserManager.getInstance(mActivity).getUserInfo();
        assertEquals(phone, user.getUnionId());
        assertEquals(0, user.getGuest());
    }

    /** The last event handed to the page under the alias, or null. */
    private static JSONObject event(String alias) {
        JSONObject event = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SJActivity")) {
            if (item.msg.startsWith("callBack " + alias + " ")) {
                event = JSON.parseObject(item.msg.substring(("callBack " + alias + " ").length()));
            }
        }
        return event;
    }

    /** The next activity the app started, which must be of the given class, set up. */
    private <A extends Activity> A started(Class<A> type) throws Exception {
        idle(0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        // The main looper is paused under Robolectric. idleFor moves its clock ahead and runs
        // every task due by then, and idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Up to 250 rounds of 20 ms real sleep, for the server threads, plus 20 ms of looper time, for
     * main-thread callbacks: about five seconds of each. The final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
