/*
 * Drives the member-authentication dialogs that AuthManager opens, against one AppServer shared by
 * the whole class. Tests click the send and verify buttons, read the code the server recorded for
 * member 1, and check what the dialogs refuse, which requests reach the server and whether the
 * manager ends up authorized. Helpers open a dialog through AuthManager, read the manager's
 * private authorized flag by reflection, send a code, and run the phone refusals in a fixed order
 * shared by both dialog kinds. Because the server starts only once, its codes and requests carry
 * over between tests, and each helper reads the latest.
 */
package tordalix.app.libs.memberauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tordalix.app.libs.DialogWaits.await;
import static tordalix.app.libs.DialogWaits.refused;
import static tordalix.app.libs.DialogWaits.text;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import tordalix.app.libs.DialogWaits;
import tordalix.app.libs.R;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.passwd.PasswordDialog;
import tordalix.app.libs.update.AuthManager;

@RunWith(RobolectricTestRunner.class)
public class MemberAuthTest {
    private static AppServer server;
    private final Activity activity = DialogWaits.activity();
    private AuthManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The dialog AuthManager opens for member 1 (mobile as the name argument). */
    @SuppressWarnings("unchecked")
    private <T extends Dialog> T open(String key, String email) {
        // Store 3 with the given key decides which dialog opens. The manager is kept so that
        // authorized() reads this instance.
        manager = new AuthManager(activity, 3, key, "010-1234-5678", email, 1);
        // The cast is unchecked: the caller's variable type picks T, and a wrong dialog kind fails
        // with a ClassCastException at that assignment.
        return (T) ShadowDialog.getLatestDialog();
    }

    private boolean authorized() {
        // getField is generic, so the private Boolean unboxes into the return value.
        return ReflectionHelpers.getField(manager, "authorized");
    }

    /** Sends a code; verify answers only once the confirmation is closed. Returns the code the stand-in printed. */
    private static String send(View button, View verify) throws Exception {
        button.performClick();
        MessageDialog sent = await(MessageDialog.class);
        assertEquals("인증번호가 전송되었습니다.", text(sent));
        // Verify has no click listener until the send confirmation is acknowledged.
        assertFalse(verify.hasOnClickListeners());
        DialogWaits.ok(sent);
        assertTrue(verify.hasOnClickListeners());
        // The server records the latest code per member, here member 1.
        return server.lastCode("1");
    }

    /** Refused: empty number parts; after a send, an empty code and a changed number. A wrong code: errmsg. */
    private static String phoneRefusals(Dialog d, View verify, EditText code, EditText... parts) throws Exception {
        View sendButton = d.findViewById(R.id.ibtn_sendPhone);
        // Each part is blanked alone and then restored, so every refusal is caused by exactly one
        // empty field.
        for (EditText part : parts) {
            String kept = part.getText().toString();
            part.setText("");
            refused(sendButton, "휴대폰 번호를 입력해주세요.");
            part.setText(kept);
        }
        String sent = send(sendButton, verify);
        refused(verify, "인증 번호를 입력해주세요.");
        code.setText(sent);
        // Changing the middle part after a send is refused even with the right code entered. The
        // original part is restored before the wrong-code check.
        parts[1].setText("1235");
        refused(verify, "인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.");
        parts[1].setText("1234");
        // Appending a digit guarantees a wrong code. The server's errmsg shows in a MessageDialog
        // and the dialog stays open.
        code.setText(sent + "0");
        verify.performClick();
        assertEquals("인증번호가 일치하지 않습니다.", text(await(MessageDialog.class)));
        assertTrue(d.isShowing());
        // Returns the valid code so the caller can finish verifying after the refusals.
        return sent;
    }

    private static int image(View tab) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so the
        // tabs' on and off images can be compared.
        return shadowOf(tab.getBackground()).getCreatedFromResId();
    }

    private static void closeAfter(PasswordDialog password, Dialog auth) {
        // The auth dialog stays open while the password dialog is up. It closes only after that
        // dialog is dismissed and the main looper idles.
        assertTrue(auth.isShowing());
        password.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auth.isShowing());
    }

    @Test
    public void phoneCodeAuthorizesPolicyKey() throws Exception {
        MemberAuthDialog d = open("policy_key", "user@example.com");
        // The number passed to AuthManager is split across the three fields at its hyphens.
        assertEquals("010", d.mobileFirstField.getText().toString());
        assertEquals("1234", d.mobileMiddleField.getText().toString());
        assertEquals("5678", d.mobileLastField.getText().toString());
        d.authCodeField.setText(send(d.findViewById(R.id.ibtn_sendPhone), d.verifyButton));
        d.verifyButton.performClick();
        DialogWaits.waitFor(() -> !d.isShowing());
        assertTrue(authorized());
        // The server receives the number joined back with hyphens.
        assertEquals("010-1234-5678", server.lastRequest("protect.yn_auth.v2").params().get("mobile_no"));
    }

    @Test
    public void phoneCodeForOtherTypesClosesAfterPasswordDialog() throws Exception {
        // With key "protect", a verified code opens a PasswordDialog and leaves the manager
        // unauthorized.
        MemberAuthDialog d = open("protect", null);
        d.authCodeField.setText(send(d.findViewById(R.id.ibtn_sendPhone), d.verifyButton));
        d.verifyButton.performClick();
        closeAfter(await(PasswordDialog.class), d);
        assertFalse(authorized());
    }

    @Test
    public void phoneRefusesEmptyPartsEmptyCodeChangedNumberAndWrongCode() throws Exception {
        MemberAuthDialog d = open("policy_key", null);
        phoneRefusals(d, d.verifyButton, d.authCodeField, d.mobileFirstField, d.mobileMiddleField, d.mobileLastField);
        assertFalse(authorized());
    }

    @Test
    public void tabsSwapAndEmailCodeOpensPasswordDialog() throws Exception {
        EmailPhoneAuthDialog d = open("protect", "user@example.com");
        View phoneTab = d.findViewById(R.id.phone_auth_button);
        View emailTab = d.findViewById(R.id.email_auth_button);
        // The phone section is shown first, with email hidden.
        assertEquals(View.GONE, d.emailSection.getVisibility());
        emailTab.performClick();
        assertEquals(View.VISIBLE, d.emailSection.getVisibility());
        assertEquals(View.GONE, d.phoneSection.getVisibility());
        assertEquals(R.drawable.tab_text_left_off, image(phoneTab));
        assertEquals(R.drawable.tab_mail_right_on, image(emailTab));
        phoneTab.performClick();
        assertEquals(View.VISIBLE, d.phoneSection.getVisibility());
        assertEquals(View.GONE, d.emailSection.getVisibility());
        assertEquals(R.drawable.tab_text_left_on, image(phoneTab));
        assertEquals(R.drawable.tab_mail_right_off, image(emailTab));
        emailTab.performClick();
        assertEquals("user@example.com", d.emailField.getText().toString());
        // The email given to AuthManager is prefilled and locked.
        assertFalse(d.emailField.isEnabled());
        d.emailAuthCodeField.setText(send(d.emailSendButton, d.emailVerifyButton));
        d.emailVerifyButton.performClick();
        closeAfter(await(PasswordDialog.class), d);
        assertNotNull(server.lastRequest("protect.chk.email"));
    }

    @Test
    public void emailPhonePhonePathRefusesThenAuthorizesPolicyKey() throws Exception {
        manager = new AuthManager(activity, 0, null, null, null, 1); // no dialog; the instance success reaches
        // Built directly rather than through AuthManager, with the key that authorizes on success.
        EmailPhoneAuthDialog d = new EmailPhoneAuthDialog(activity, "policy_key", "010-1234-5678", null, 1);
        d.show();
        // phoneRefusals leaves the wrong code in the field, so it is replaced with the sent one.
        d.authCodeField.setText(phoneRefusals(d, d.mobileVerifyButton, d.authCodeField,
                d.mobileFirstField, d.mobileMiddleField, d.mobileLastField));
        assertFalse(authorized());
        d.mobileVerifyButton.performClick();
        DialogWaits.waitFor(() -> !d.isShowing());
        assertTrue(authorized());
    }

    @Test
    public void emailRefusesEmptyOrMalformedAddressEmptyCodeAndChangedAddress() throws Exception {
        EmailPhoneAuthDialog d = new EmailPhoneAuthDialog(activity, "policy", "010-1234-5678", null, 1);
        d.show();
        d.findViewById(R.id.email_auth_button).performClick();
        // With a null email the field starts empty and editable.
        assertTrue(d.emailField.isEnabled());
        refused(d.emailSendButton, "E-mail 주소를 입력해주세요.");
        d.emailField.setText("user.example.com");
        refused(d.emailSendButton, "올바른 아이디(E-mail 형식)이 아닙니다.");
        d.emailField.setText("user@example.com");
        String code = send(d.emailSendButton, d.emailVerifyButton);
        refused(d.emailVerifyButton, "인증 번호를 입력해주세요.");
        d.emailAuthCodeField.setText(code);
        // Editing the address after a send is refused even with the right code entered.
        d.emailField.setText("second@example.com");
        refused(d.emailVerifyButton, "인증 받은 E-mail 주소와 일치하지 않습니다.\n번호를 확인해주세요.");
        assertTrue(d.isShowing());
    }
}
