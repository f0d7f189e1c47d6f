/*
 * Validates the e-mail field and, if it passes, asks the server to send a code to that address for
 * the dialog's member. The reply is routed to the dialog's emailSendResultHandler.
 */
package tordalix.app.libs.memberauth;

import android.util.Patterns;
import android.view.View;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.MultipartRequest;

final class EmailSendClickListener implements View.OnClickListener {
    private EmailPhoneAuthDialog dialog;

    EmailSendClickListener(EmailPhoneAuthDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // An empty field gets its own message before the format check; otherwise
        // Patterns.EMAIL_ADDRESS rejects strings such as "user@" with a second message, and
        // nothing is sent.
        if(this.dialog.emailField.getText().toString().length() == 0) {
            (new MessageDialog(this.dialog.context, "E-mail 주소를 입력해주세요.", false)).show();
        } else if(!Patterns.EMAIL_ADDRESS.matcher(this.dialog.emailField.getText().toString()).matches()) {
            (new MessageDialog(this.dialog.context, "올바른 아이디(E-mail 형식)이 아닙니다.", false)).show();
        } else {
            // Stored before the request goes out so the verify step can refuse a code if the field
            // was edited after sending.
            this.dialog.emailAddress = this.dialog.emailField.getText().toString();
            MultipartRequest async = new MultipartRequest(this.dialog.context);
            async.addParam("mem_no", this.dialog.memberNo + "");
            async.addParam("mem_email", this.dialog.emailAddress);
            async.setSuccessHandler(this.dialog.emailSendResultHandler);
            async.useHttps(true);
            async.invoke("protect.send.email");
        }
    }
}
