/*
 * Checks three library pieces that need no screen flow. The first test covers the install-referrer
 * receiver, which sends the referrer and the stored device id to a local AppServer. The second
 * covers BaseActivity's static list of tracked screens, together with the finish handler message
 * on destroy. The third covers how the status bar colour comes from App's static setting. Each
 * test restores or isolates the static or device state it changes.
 */
package tordalix.app.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.http.MultipartRequest;
import tordalix.app.libs.receiver.InstallReferrerReceiver;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Test
    public void installReferrerPostsInflowWithDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The id is read once here through getDeviceUuid, which keeps it, so the id sent later can
        // be compared with it.
        shadowOf(phone).setDeviceId("356938035643809");
        String deviceId = MultipartRequest.getDeviceUuid(app);
        shadowOf(phone).setDeviceId("490154203237518"); // the stored id stays
        AppServer server = AppServer.start();
        try {
            new InstallReferrerReceiver().onReceive(app, new Intent("com.example.OTHER").putExtra("referrer", "x"));
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=ad&utm_term=ü"));
            DialogWaits.waitFor(() -> !server.inflows().isEmpty());
            // The referrer reaches the server unchanged, including the non-ASCII character.
            assertEquals("utm_source=ad&utm_term=ü", server.inflows().get(0).pathInflow());
            // The id sent is the one stored earlier, not the device id set afterwards.
            assertEquals(deviceId, server.inflows().get(0).deviceId());
            assertEquals(1, server.requests().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void finishAllFinishesTrackedScreensAndDestroyTellsHandler() {
        List<Integer> told = new ArrayList<>();
        BaseActivity first = Robolectric.setupActivity(BaseActivity.class);
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
        // Only the second screen gets a handler, so the single message told must come from its
        // destroy.
        second.get().finishHandler = new Handler(Looper.getMainLooper(), m -> told.add(m.what));
        BaseActivity.finishAll();
        assertTrue(first.isFinishing() && second.get().isFinishing());
        // Reads the private static list by reflection; finishAll leaves it empty.
        assertEquals(0, ReflectionHelpers.<List<?>>getStaticField(BaseActivity.class, "activities").size());
        second.pause().stop().destroy();
        // The handler message is queued on the main looper and delivered only when the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroy sends a message whose what is 0.
        assertEquals(List.of(0), told);
    }

    @Test
    public void statusBarColourFromAppUnlessMinusOne() {
        // App's colour is static and outlives the test, so it is saved here and restored in
        // finally.
        int saved = App.getnStatusColor();
        try {
            // The theme's colour on a plain Activity is the baseline for the -1 case.
            int themed = Robolectric.setupActivity(Activity.class).getWindow().getStatusBarColor();
            App.setnStatusColor(-1);
            assertEquals(themed, Robolectric.setupActivity(BaseActivity.class).getWindow().getStatusBarColor());
            // Any other value is used as a colour resource id and resolved through getColor.
            App.setnStatusColor(android.R.color.holo_red_dark);
            assertEquals(RuntimeEnvironment.getApplication().getColor(android.R.color.holo_red_dark),
                    Robolectric.setupActivity(BaseActivity.class).getWindow().getStatusBarColor());
        } finally {
            App.setnStatusColor(saved);
        }
    }
}
