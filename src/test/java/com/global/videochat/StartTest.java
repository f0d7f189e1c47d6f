/*
 * Checks IntroActivity's start sequence against a local AppServer in Robolectric. Each test
 * launches the intro and waits for dialogs with until(), which runs due main-looper work without
 * moving its clock, while request threads answer in real time. Tests that depend on timing advance
 * the clock explicitly, for the delayed pass to MainActivity or the store hand-off. Per-test
 * servers come from server(appLine), which seeds a one-line data file. DevApp swaps the
 * application's settings through @Config, and device-check failures are produced by changing
 * Build.TAGS and the package manager's receiver and permission data.
 */
package com.global.videochat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import tordalix.app.libs.App;
import tordalix.app.libs.dialog.LoadingDialog;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** MyApplication's settings with a host whose first label holds "dev" ("dev@" is URL user info, so
     *  requests still reach www.app-server.example, the only name the hosts file knows). */
    @AppSettings(config = R.xml.app_config, appKey = "@k@05TyRb1cbTRoQCA1vL5u9YeEsOCbZbtYwDVQgMnIueY@e@o",
            extraKey = "", buildType = "release", market = "google", senderId = "YOUR_SENDER_ID",
            host = "dev@www.app-server.example", apiPath = "/office/api.php", keyResourceId = R.raw.rsa_public_key)
    public static class DevApp extends App {
    }

    /**
     * The app's package; it must match the launch intent's package, the app_name request parameter
     * and the default store link.
     */
    private static final String PKG = "com.global.videochat";
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the permission grant is repeated
        // before every test.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Bounds the pass in time: nothing is started by start + 499 ms, and MainActivity is started
     * by handled + 500 ms. Example: with start = handled = 100, the first idle moves the clock to
     * 599 with nothing started; the second moves it 1 ms to 600, and MainActivity is started with
     * the intro finishing.
     */
    @Test
    public void startPassesToMainActivityHalfASecondAfterTheCheck() throws Exception {
        AppServer server = AppServer.start();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(PKG);
            assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
            // Taken before setup, because the version check begins while the activity is being
            // created.
            long start = SystemClock.uptimeMillis();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog);
            // until() does not advance the clock, so handled - start measures only the looper time
            // spent before the reply was handled.
            until(() -> !loading.isShowing()); // closed right after the reply was handled
            // lastRequest returns a recorded request; its app_name must be this package.
            assertEquals(PKG, server.lastRequest("chk.app.ver").params().get("app_name"));
            long handled = SystemClock.uptimeMillis();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(start + 499 - handled));
            assertNull(shadowOf(intro).peekNextStartedActivity());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(handled + 500 - SystemClock.uptimeMillis()));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
            assertTrue(intro.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void newerForcedVersionOpensTheStoreAndStops() throws Exception {
        for (String name2 : new String[] {"", "com.global.videochat.store"}) {
            AppServer server = server("app " + PKG + " 2 0 " + name2);
            try {
                IntroActivity intro = launch();
                MessageDialog forced = message("현재 설치된 버전이 낮습니다.\n업데이트를 진행합니다.");
                forced.findViewById(R.id.btnOk).performClick();
                // Runs the work that the click posted, including the store start.
                shadowOf(getMainLooper()).idle();
                Intent store = shadowOf(intro).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=" + (name2.isEmpty() ? PKG : name2), store.getDataString());
                assertTrue(intro.isFinishing());
                // A second of looper time with nothing started shows that the intro stops at the
                // store instead of going on to MainActivity.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertNull(shadowOf(intro).getNextStartedActivity());
            } finally {
                server.stop();
            }
        }
    }

    /**
     * Runs twice against the same server: OK opens the store and finishes, while a second launch
     * with Cancel goes on to MainActivity once 500 ms of looper time have passed.
     */
    @Test
    public void newerOptionalVersionAsks() throws Exception {
        AppServer server = server("app " + PKG + " 2 1");
        try {
            IntroActivity intro = launch();
            message("새로운 버전이 등록되었습니다.\n업데이트를 진행하시겠습니까?").findViewById(R.id.btnOk).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("market://details?id=" + PKG, shadowOf(intro).getNextStartedActivity().getDataString());
            assertTrue(intro.isFinishing());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(intro).getNextStartedActivity());

            intro = launch();
            message("새로운 버전이 등록되었습니다.\n업데이트를 진행하시겠습니까?").findViewById(R.id.btnCancel).performClick();
            shadowOf(getMainLooper()).idle();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
            assertTrue(intro.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * DevApp's host makes the app show a notice first; the version request is sent only after OK.
     */
    @Test
    @Config(application = DevApp.class)
    public void devServerNoticeComesBeforeTheRequest() throws Exception {
        AppServer server = AppServer.start();
        try {
            launch();
            MessageDialog notice = message("개발서버 입니다.");
            // Exactly one shown dialog means no LoadingDialog was shown, so no request had started
            // before the notice.
            assertEquals(1, ShadowDialog.getShownDialogs().size()); // no loading dialog: no request yet
            notice.findViewById(R.id.btnOk).performClick();
            until(() -> server.lastRequest("chk.app.ver") != null);
        } finally {
            server.stop();
        }
    }

    /** Rooted, then no GCM receiver, then (receiver still missing) no READ_PHONE_STATE: the checks' order. */
    @Test
    public void failedDeviceChecksShowTheirMessageAndSendNothing() {
        // Saved and restored in finally so that the later refusals in this test, and other tests
        // in the same JVM, are not refused for rooting.
        String tags = Build.TAGS;
        try {
            // A "test-keys" entry in the build tags is what this check treats as a rooted device.
            ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
            refused("루팅된 단말기에서는 앱을 이용하실 수 없습니다.");
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
        // This change and the next persist for the rest of the test, so each later refusal also
        // runs with the earlier conditions still failing.
        shadowOf(app.getPackageManager()).removeReceiver(
                new ComponentName(PKG, "com.google.android.gcm.GCMBroadcastReceiver"));
        refused("Must add com.google.android.gcm.GCMBroadcastReceiver to manifest!");
        // Replaces the manifest's requested permissions with a list that lacks READ_PHONE_STATE,
        // even though setUp granted it at runtime.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).requestedPermissions =
                new String[] {Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE};
        refused("need permission : <android.permission.READ_PHONE_STATE>");
    }

    /**
     * The seeded line names another package, so the check fails for this app and the intro stays
     * where it is.
     */
    @Test
    public void serverRefusalShowsItsMessageAndDoesNotPass() throws Exception {
        AppServer server = server("app com.other.app 1 0");
        try {
            IntroActivity intro = launch();
            message("등록되지 않은 앱입니다: " + PKG);
            // A second of looper time covers the 500 ms delay that would otherwise start
            // MainActivity.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(intro).getNextStartedActivity());
            assertFalse(intro.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * Shown dialogs accumulate within a test, so every call re-checks all dialogs shown so far.
     * Because none is a LoadingDialog, no request was made.
     */
    private void refused(String text) {
        launch();
        assertEquals(text, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof LoadingDialog);
        }
    }

    /**
     * Built without an intent, unlike the launcher-intent start in the first test.
     */
    private static IntroActivity launch() {
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /** Waits for a showing MessageDialog, checks its text and returns it. */
    private static MessageDialog message(String text) throws InterruptedException {
        // Checks the latest dialog, not any dialog; a LoadingDialog shown later than the message
        // would keep this waiting.
        until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
        return dialog;
    }

    /** A server stand-in whose data has the one app line given. */
    private static AppServer server(String appLine) throws Exception {
        // The temporary directory only seeds the constructor; both files and the directory are
        // removed before the server starts listening.
        Path dir = Files.createTempDirectory("appserver");
        Files.copy(Path.of("stubs/server/rsa_private_key.pem"), dir.resolve("rsa_private_key.pem"));
        Files.writeString(dir.resolve("data.txt"), appLine + "\n");
        AppServer server = new AppServer(dir, Path.of("target/test-keystore.p12")); // reads both files
        for (String f : new String[] {"rsa_private_key.pem", "data.txt"}) Files.delete(dir.resolve(f));
        Files.delete(dir);
        // Ports 80 and 443 serve plain and TLS requests; the keystore path is passed for the
        // latter.
        return server.listen(80, 443);
    }

    /** Runs the main looper's due work (without moving its clock) until the condition holds; 10 s at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" once 10 s of wall time pass without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep lets background request threads progress, and idle() then runs any
            // callbacks they posted to the main looper.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
