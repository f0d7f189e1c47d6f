/*
 * Reacts to the reply to MemberAuthDialog's code send. On success it shows a confirmation message,
 * and closing it enables the verify step; on failure it shows any non-empty "errmsg".
 */
package tordalix.app.libs.memberauth;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

final class SendMobileResultHandler extends Handler {
    final MemberAuthDialog dialog;

    SendMobileResultHandler(MemberAuthDialog d) {
        super();
        this.dialog = d;
    }

    public final void handleMessage(Message msg) {
        try {
            JSONObject body = (JSONObject)msg.obj;
            if(body.getBoolean("result")) {
                MessageDialog dlg = new MessageDialog(this.dialog.context, "인증번호가 전송되었습니다.", false);
                // ShowVerifyButtonListener attaches VerifyCodeClickListener to the verify button,
                // so code checking becomes possible only after a send has succeeded.
                dlg.setOnDismissListener(new ShowVerifyButtonListener(this));
                dlg.show();
            } else if(!body.isNull("errmsg") && !body.getString("errmsg").equals("")) {
                (new MessageDialog(this.dialog.context, body.getString("errmsg"), false)).show();
            }
        } catch (Exception ignored) {
        }

    }
}
