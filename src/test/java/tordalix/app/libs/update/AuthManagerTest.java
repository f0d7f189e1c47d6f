/*
 * Checks which dialog the AuthManager constructor shows for each store and key. With store 3, the
 * two password keys open PasswordDialog, "policy_key" and "protect" with no or empty email open
 * MemberAuthDialog, and "policy" with an email opens EmailPhoneAuthDialog. Other stores, or a null
 * key, open nothing. A helper counts shown dialogs around each construction to tell which one
 * appeared.
 */
package tordalix.app.libs.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tordalix.app.libs.DialogWaits;
import tordalix.app.libs.R;
import tordalix.app.libs.memberauth.EmailPhoneAuthDialog;
import tordalix.app.libs.memberauth.MemberAuthDialog;
import tordalix.app.libs.passwd.PasswordDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private final Activity activity = DialogWaits.activity();

    /** The dialog the constructor showed (member 1's number as the name argument), or null. */
    private Dialog open(int whatStore, String key, String email) {
        // The count before construction is the index of any new dialog. For example, two shown
        // before and three after returns shown.get(2).
        int before = ShadowDialog.getShownDialogs().size();
        new AuthManager(activity, whatStore, key, "010-1234-5678", email, 1);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // At most one dialog may appear per construction.
        assertTrue(shown.size() <= before + 1);
        return shown.size() == before ? null : shown.get(before);
    }

    private static String lastPart(Dialog dialog) {
        // The third phone field holds the last part of the number.
        return ((TextView) dialog.findViewById(R.id.et_phone_link3)).getText().toString();
    }

    @Test
    public void storeThreeOpensTheDialogTheKeyAsksFor() {
        assertTrue(open(3, "protect_passwd", null) instanceof PasswordDialog);
        assertTrue(open(3, "policy_passwd", "user@example.com") instanceof PasswordDialog);
        Dialog phone = open(3, "policy_key", "user@example.com");
        assertTrue(phone instanceof MemberAuthDialog);
        // The last part of "010-1234-5678" lands in the third field.
        assertEquals("5678", lastPart(phone));
        assertTrue(open(3, "protect", null) instanceof MemberAuthDialog);
        assertTrue(open(3, "protect", "") instanceof MemberAuthDialog);
        Dialog both = open(3, "policy", "user@example.com");
        assertTrue(both instanceof EmailPhoneAuthDialog);
        assertEquals("5678", lastPart(both));
    }

    @Test
    public void otherStoresOrNoKeyOpenNothing() {
        assertNull(open(1, "protect_passwd", "user@example.com"));
        // A null key opens no dialog even with store 3.
        assertNull(open(3, null, "user@example.com"));
    }
}
