package com.duanjup.cmwhtaqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.duanjup.server.LocalAppServer;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's run: starts SJActivity under Robolectric, calls one page command on the page's
 * DuanJuTool interface (-Dcommand, -Doptions, -Dcallback), lets it run for -Dseconds, then prints
 * each callBack event and the visible views, dialogs (the players) included. Not a test:
 * surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        String command = System.getProperty("command", "");
        String options = System.getProperty("options", "{}");
        String callback = System.getProperty("callback", command);
        int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
        if (Boolean.getBoolean("server")) LocalAppServer.start();
        Activity activity = Robolectric.buildActivity(SJActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        Object tool = shadowOf(webView).getJavascriptInterface("DuanJuTool");
        if (!command.isEmpty()) {
            invoke(tool, command, options, callback);
        }
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SJActivity")) {
            System.out.println("EVENT " + item.msg);
        }
        System.out.println("VIEWS");
        print(activity.getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void invoke(Object tool, String command, String options, String callback) throws Exception {
        for (Method method : tool.getClass().getMethods()) {
            if (!method.getName().equals(command)) continue;
            int n = method.getParameterCount();
            Object[] args = n == 0 ? new Object[0] : n == 1 ? new Object[]{options} : new Object[]{options, callback};
            method.invoke(tool, args);
            return;
        }
        throw new IllegalArgumentException("no page command " + command);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
