/*
 * Handles the server's verdict on the phone code entered in MemberAuthDialog. For "policy_key",
 * success sets AuthManager's authorized flag and closes the dialog; for other types it opens a
 * PasswordDialog. A failure with a non-empty "errmsg" shows that text, and a missing or empty
 * "errmsg" shows nothing.
 */
package tordalix.app.libs.memberauth;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.update.AuthManager;
import tordalix.app.libs.passwd.PasswordDialog;

final class AuthResultHandler extends Handler {
    final MemberAuthDialog dialog;

    AuthResultHandler(MemberAuthDialog d) {
        super();
        this.dialog = d;
    }

    public final void handleMessage(Message msg) {
        try {
            JSONObject body = (JSONObject)msg.obj;
            if(body.getBoolean("result")) {
                if(this.dialog.authType.equals("policy_key")) {
                    AuthManager.getInstance().setAuthorized();
                    this.dialog.dismiss();
                } else {
                    PasswordDialog passwordDialog = new PasswordDialog(this.dialog.context, this.dialog.authType, this.dialog.memberNo);
                    // DismissDialogListener also dismisses the MemberAuthDialog, so closing the
                    // password dialog in any way closes both.
                    passwordDialog.setOnDismissListener(new DismissDialogListener(this));
                    passwordDialog.show();
                }
            } else if(!body.isNull("errmsg") && !body.getString("errmsg").equals("")) {
                (new MessageDialog(this.dialog.context, body.getString("errmsg"), false)).show();
            }
        } catch (Exception ignored) {
        }
    }
}
