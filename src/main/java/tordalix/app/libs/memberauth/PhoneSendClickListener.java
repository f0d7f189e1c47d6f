/*
 * Handles the send button on EmailPhoneAuthDialog's phone tab. When all three number fields are
 * non-empty, it stores them in the dialog and asks the server to text a code to that number. The
 * reply goes to the dialog's mobileSendResultHandler.
 */
package tordalix.app.libs.memberauth;

import android.view.View;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.MultipartRequest;

final class PhoneSendClickListener implements View.OnClickListener {
    private EmailPhoneAuthDialog dialog;

    PhoneSendClickListener(EmailPhoneAuthDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // The three parts are checked in order and each empty one shows the same message; e.g.
        // "010", "" and "5678" stops at the middle field, and no request is made.
        if(this.dialog.mobileFirstField.getText().toString().length() == 0) {
            (new MessageDialog(this.dialog.context, "휴대폰 번호를 입력해주세요.", false)).show();
        } else if(this.dialog.mobileMiddleField.getText().toString().length() == 0) {
            (new MessageDialog(this.dialog.context, "휴대폰 번호를 입력해주세요.", false)).show();
        } else if(this.dialog.mobileLastField.getText().toString().length() == 0) {
            (new MessageDialog(this.dialog.context, "휴대폰 번호를 입력해주세요.", false)).show();
        } else {
            // The stored parts are the reference that the later code check compares against, so
            // they are taken at the same moment the request is built.
            this.dialog.mobileFirstPart = this.dialog.mobileFirstField.getText().toString();
            this.dialog.mobileMiddlePart = this.dialog.mobileMiddleField.getText().toString();
            this.dialog.mobileLastPart = this.dialog.mobileLastField.getText().toString();
            MultipartRequest async = new MultipartRequest(this.dialog.context);
            async.addParam("mem_no", this.dialog.memberNo + "");
            async.addParam("mobile_no", this.dialog.mobileFirstPart + "-" + this.dialog.mobileMiddlePart + "-" + this.dialog.mobileLastPart);
            async.setSuccessHandler(this.dialog.mobileSendResultHandler);
            async.useHttps(true);
            async.invoke("protect.send.mobile.v2");
        }
    }
}
