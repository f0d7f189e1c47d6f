package tordalix.app.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tordalix.app.libs.dialog.MessageDialog;

/** Shared steps for dialog tests: requests answer on background threads, dialogs on the main looper. */
public final class DialogWaits {

    /** An Activity to show dialogs on; READ_PHONE_STATE granted as an install does (device id). */
    public static Activity activity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits until the latest dialog shown is a showing T (a request's LoadingDialog is latest before). */
    public static <T extends Dialog> T await(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    public static String text(Dialog message) {
        return ((TextView) message.findViewById(R.id.txtMsg)).getText().toString();
    }

    /** Closes a MessageDialog with OK and runs its dismiss listener. */
    public static void ok(Dialog message) {
        message.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and expects exactly one new dialog, a MessageDialog with that text: no LoadingDialog, no request. */
    public static void refused(View button, String text) {
        int before = ShadowDialog.getShownDialogs().size();
        button.performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(before + 1, shown.size());
        assertTrue(shown.get(before) instanceof MessageDialog);
        assertEquals(text, text(shown.get(before)));
    }
}
