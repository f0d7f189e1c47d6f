/*
 * Receives the JSON reply to the password change request on the thread whose looper was current
 * when it was created. A true result shows a completion message, and dismissing that message
 * triggers DismissListener. Otherwise a non-empty errmsg is shown; a missing result key or an
 * object that is not JSON throws and is swallowed, so no message appears.
 */
package tordalix.app.libs.passwd;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

final class ResponseHandler extends Handler {
    final PasswordDialog dialog;

    ResponseHandler(PasswordDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            JSONObject response = (JSONObject) msg.obj;
            if (response.getBoolean("result")) {
                MessageDialog msd = new MessageDialog(dialog.context,
                        "비밀번호 변경이 완료 되었습니다.", false);
                msd.setOnDismissListener(new DismissListener(this));
                msd.show();
            } else if (response.isNull("errmsg") == false && response.getString("errmsg").equals("") == false) {
                new MessageDialog(dialog.context, response.getString("errmsg"), false).show();
            }
        } catch (Exception e) {
        }
    }
}
