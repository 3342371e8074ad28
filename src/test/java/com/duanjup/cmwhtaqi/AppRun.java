/*
 * A command-line driver for the app under Robolectric. It sets up SJActivity, takes the DuanJuTool
 * object the WebView exposes, and calls one of its methods by reflection. It then advances the
 * main looper in slices of at most 100 ms until the run time has passed. Between slices it sets up
 * each activity the app started and tears down each one that is finishing, keeping the list of
 * open screens current. At the end it prints the SJActivity log lines and the visible view tree of
 * every open screen and every dialog still showing.
 */
package com.duanjup.cmwhtaqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.duanjup.server.LocalAppServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's run: starts SJActivity under Robolectric, calls one page command on the page's
 * DuanJuTool interface (-Dcommand, -Doptions, -Dcallback), lets it run for -Dseconds, then prints
 * each callBack event and the visible views of each open screen, dialogs (the players) included.
 * Like Android, it starts each activity that the app starts, with its intent, and takes one that
 * finishes through pause, stop and destroy. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        String command = System.getProperty("command", "");
        String options = System.getProperty("options", "{}");
        // The callback name defaults to the command itself when -Dcallback is not given.
        String callback = System.getProperty("callback", command);
        int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
        // Boolean.getBoolean reads the system property "server", so the local server starts only
        // when it is set to true.
        if (Boolean.getBoolean("server")) LocalAppServer.start();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(SJActivity.class).setup());
        Activity activity = screens.get(0).get();
        WebView webView = activity.findViewById(R.id.web_view);
        Object tool = shadowOf(webView).getJavascriptInterface("DuanJuTool");
        if (!command.isEmpty()) {
            invoke(tool, command, options, callback);
        }
        // the app's clock runs -Dseconds in all: starting a screen moves it on too
        for (long end = SystemClock.uptimeMillis() + seconds * 1000L; SystemClock.uptimeMillis() < end; ) {
            // Sleeping for real time lets background threads make progress between looper slices,
            // which advance only the simulated clock.
            Thread.sleep(100);
            // The slice is capped at the time left, so the loop stops at the end time. For
            // example, with 5 seconds and no screens started, the loop runs fifty 100 ms slices.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, end - SystemClock.uptimeMillis())));
            List<Intent> started = new ArrayList<>();   // Robolectric hands them back newest first
            // All pending start intents are drained. Intents with no component, such as implicit
            // ones, are skipped.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Inserting at the front reverses the order Robolectric returns, so screens are
                // set up in the order they were started.
                if (intent.getComponent() != null) started.add(0, intent);
            }
            for (Intent intent : started) {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // Each screen is built with its own intent and taken through setup, so it is
                // created, started and resumed like a real launch.
                screens.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
            }
            // Finishing screens go through pause, stop and destroy, and are then dropped from the
            // list, so they are not printed at the end.
            screens.removeIf(screen -> {
                if (!screen.get().isFinishing()) return false;
                screen.pause().stop().destroy();
                return true;
            });
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SJActivity")) {
            System.out.println("EVENT " + item.msg);
        }
        System.out.println("VIEWS");
        for (ActivityController<? extends Activity> screen : screens) print(screen.get().getWindow().getDecorView(), "");
        // ShadowDialog keeps every dialog that was shown, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) print(dialog.getWindow().getDecorView(), "");
        }
    }

    /**
     * The first public method with the command's name is called, and its arguments depend on its
     * parameter count. No parameters gets none, one gets the options, and any other count gets the
     * options and the callback.
     */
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
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException generated) {
            // an id that no resource names (ViewPager2's inner RecyclerView): printed without one
        }
        // Text views also print their text in quotes after the class name and id.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are printed below their parent, indented two more spaces at each level.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
