/*
 * Drives the app's launch flow in Robolectric and prints a trace of it: each activity built, each
 * dialog's visible text, each logged server reply and each implicit intent. One loop alternates
 * short real sleeps, which let request threads run, with 50 ms advances of the main looper's
 * clock. It then follows any explicit started-activity intent by building that screen. The run
 * ends when MainActivity is built, when the current screen is finishing at the end of a pass, or
 * after 30 s of wall time. The AppServer is stopped on every exit path, exceptions included.
 */
package com.global.videochat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.AppServer;

/**
 * Starts the app as a device would: the server's stand-in, MyApplication, the manifest's launcher
 * activity; prints each screen and each dialog's text until MainActivity shows or the intro
 * finishes. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Stopped in the finally block, so its sockets are released even when an assertion or
        // reflection call throws.
        AppServer server = AppServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before any activity is built, as an install would grant it, so the launch
            // checks see it.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Resolves the launcher from the manifest instead of naming a class; if no activity
            // matches, info is null and the next use of it throws.
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            System.out.println("application: " + app.getClass().getName());
            Activity screen = show(Class.forName(info.activityInfo.name), launch);
            // Shown dialogs accumulate for the whole run, so this set makes each dialog print only
            // once.
            Set<Dialog> seen = new HashSet<>();
            // Index into the "trace" log; entries before it were already examined, so each entry
            // is checked once.
            int logged = 0;
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // The clock advance makes delayed posts come due, such as a pass to the next
                // screen scheduled half a second later; a plain idle would never reach them.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (seen.add(dialog)) {
                        // Buttons are TextViews, so their labels are part of the text. A dialog
                        // with no visible text is printed by its class name.
                        String text = texts(dialog.getWindow().getDecorView()).trim();
                        System.out.println("dialog: " + (text.isEmpty() ? dialog.getClass().getSimpleName() : text));
                    }
                }
                List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("trace");
                for (; logged < log.size(); logged++) {
                    if (log.get(logged).msg.startsWith("HttpResult:")) {
                        // 11 is the length of "HttpResult:", so only the reply after the prefix is
                        // printed.
                        System.out.println("server's reply: " + log.get(logged).msg.substring(11));
                    }
                }
                // Consumes the intent, so the same start is not handled again on the next pass.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    if (screen.isFinishing()) {
                        System.out.println("finished: " + screen.getClass().getSimpleName());
                    }
                    // Only intents naming a component are built as screens; implicit ones, such as
                    // a store link, are printed in the next branch.
                    screen = show(Class.forName(next.getComponent().getClassName()), next);
                } else if (next != null) {
                    System.out.println("started: " + next.getAction() + " " + next.getData());
                }
                if (screen instanceof MainActivity) {
                    return;
                }
                // Reached when the screen finished without starting an explicit activity in this
                // pass, for example after opening the store.
                if (screen.isFinishing()) {
                    System.out.println("finished: " + screen.getClass().getSimpleName());
                    return;
                }
            }
            System.out.println("still on " + screen.getClass().getSimpleName() + " after 30 s");
        } finally {
            server.stop();
        }
    }

    /**
     * asSubclass throws ClassCastException if the resolved class is not an Activity; setup runs
     * create, start and resume before the screen is returned.
     */
    private static Activity show(Class<?> type, Intent intent) {
        System.out.println("screen: " + type.getSimpleName());
        return (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Collects text depth-first in child order, one space after each entry. Visibility is checked
     * only on each TextView itself, not on its parents.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
