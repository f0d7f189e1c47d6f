/*
 * Reacts to the server's reply to a phone code send from EmailPhoneAuthDialog, showing a
 * confirmation on success or any non-empty "errmsg" on failure.
 */
package tordalix.app.libs.memberauth;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

/**
 * Handles the reply to a phone code send. Closing the success confirmation runs
 * PhoneSendDismissListener.
 */
final class PhoneSendResultHandler extends Handler {
    final EmailPhoneAuthDialog dialog;

    PhoneSendResultHandler(EmailPhoneAuthDialog d) {
        super();
        this.dialog = d;
    }

    /**
     * A missing "result" key or a msg.obj that is not a JSONObject throws, and the catch drops it
     * without any message to the user.
     */
    public final void handleMessage(Message msg) {
        try {
            JSONObject body = (JSONObject)msg.obj;
            if(body.getBoolean("result")) {
                MessageDialog dlg = new MessageDialog(this.dialog.context, "인증번호가 전송되었습니다.", false);
                dlg.setOnDismissListener(new PhoneSendDismissListener(this));
                dlg.show();
            } else if(!body.isNull("errmsg") && !body.getString("errmsg").equals("")) {
                (new MessageDialog(this.dialog.context, body.getString("errmsg"), false)).show();
            }
        } catch (Exception ignored) {
        }
    }
}
