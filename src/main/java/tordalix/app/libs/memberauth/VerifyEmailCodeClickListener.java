/*
 * Checks the e-mail code typed into EmailPhoneAuthDialog, reaching the dialog through the
 * EmailSendDismissListener that created it. The request is sent only when a code was entered and
 * the address field still equals the address the code was sent to.
 */
package tordalix.app.libs.memberauth;

import android.view.View;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.MultipartRequest;

final class VerifyEmailCodeClickListener implements View.OnClickListener {
    private EmailSendDismissListener dismissListener;

    VerifyEmailCodeClickListener(EmailSendDismissListener listener) {
        this.dismissListener = listener;
    }

    public final void onClick(View view) {
        String email = this.dismissListener.resultHandler.dialog.emailField.getText().toString();
        if(this.dismissListener.resultHandler.dialog.emailAuthCodeField.getText().toString().length() == 0) {
            (new MessageDialog(this.dismissListener.resultHandler.dialog.context, "인증 번호를 입력해주세요.", false)).show();
        } else if(!this.dismissListener.resultHandler.dialog.emailAddress.equals(email)) {
            (new MessageDialog(this.dismissListener.resultHandler.dialog.context, "인증 받은 E-mail 주소와 일치하지 않습니다.\n번호를 확인해주세요.", false)).show();
        } else {
            // The check request carries only the member number and the code; the reply is handled
            // by the dialog's checkResultHandler, as for phone checks.
            MultipartRequest async = new MultipartRequest(this.dismissListener.resultHandler.dialog.context);
            async.addParam("mem_no", this.dismissListener.resultHandler.dialog.memberNo + "");
            async.addParam("auth_key", this.dismissListener.resultHandler.dialog.emailAuthCodeField.getText().toString());
            async.setSuccessHandler(this.dismissListener.resultHandler.dialog.checkResultHandler);
            async.useHttps(true);
            async.invoke("protect.chk.email");
        }
    }
}
