/*
 * Tests PasswordDialog as AuthManager opens it for store 3. A valid change is stored on the shared
 * AppServer and authorizes the manager only after the done message is acknowledged. Invalid
 * entries are refused without a request, and a server refusal keeps the dialog open. @Before opens
 * a fresh dialog for member 1 under "protect_passwd" before each test.
 */
package tordalix.app.libs.passwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tordalix.app.libs.DialogWaits.await;
import static tordalix.app.libs.DialogWaits.refused;
import static tordalix.app.libs.DialogWaits.text;

import android.app.Activity;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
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
import tordalix.app.libs.http.MultipartRequest;
import tordalix.app.libs.update.AuthManager;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {
    private static AppServer server;
    private Activity activity;
    private AuthManager manager;
    private PasswordDialog dialog;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() {
        activity = DialogWaits.activity();
        manager = new AuthManager(activity, 3, "protect_passwd", "010-1234-5678", "user@example.com", 1);
        dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills both fields and returns the change button without clicking it, so a test can either
     * click it or pass it to refused().
     */
    private View enter(String password, String confirm) {
        dialog.newPasswordInput.setText(password);
        dialog.confirmInput.setText(confirm);
        return dialog.findViewById(R.id.changepw);
    }

    private boolean authorized() {
        return ReflectionHelpers.getField(manager, "authorized");
    }

    @Test
    public void changeIsStoredThenTheMemberIsAuthorizedAndTheDialogCloses() throws Exception {
        enter("new5678", "new5678").performClick();
        MessageDialog done = await(MessageDialog.class);
        assertEquals("비밀번호 변경이 완료 되었습니다.", text(done));
        // The server now holds the new password for member 1, and the request carried the device
        // UUID as str_key.
        assertEquals("new5678", server.password("1"));
        assertEquals(MultipartRequest.getDeviceUuid(activity),
                server.lastRequest("protect.passwd.post").params().get("str_key"));
        // Authorization waits until the done message is acknowledged, and then the dialog closes.
        assertFalse(authorized());
        DialogWaits.ok(done);
        assertTrue(authorized());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyShortAndMismatchedEntriesAreRefusedWithoutARequest() {
        // Empty fields are checked first, then the four-character minimum in either field, then
        // whether the two entries match.
        refused(enter("", "abcd"), "변경하실 비밀번호를 입력해주세요.");
        refused(enter("abcd", ""), "변경하실 비밀번호를 입력해주세요");
        String tooShort = "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.";
        refused(enter("abc", "abcd"), tooShort);
        refused(enter("abcd", "abc"), tooShort);
        refused(enter("abcd", "abce"), "변경하실 비밀번호를 다시 확인을 해주세요.");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theServersRefusalIsShownAndTheDialogStays() throws Exception {
        // Member 3 is not registered on the server, so the request is refused with an errmsg.
        manager = new AuthManager(activity, 3, "policy_passwd", "010-0000-0000", "", 3); // no member 3
        dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        enter("abcd1234", "abcd1234").performClick();
        assertEquals("등록되지 않은 회원입니다.", text(await(MessageDialog.class)));
        assertTrue(dialog.isShowing());
        assertFalse(authorized());
    }
}
