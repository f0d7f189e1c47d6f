/*
 * Handles MemberAuthDialog's send button. It rejects any empty part of the three-part phone number
 * with a message. Otherwise it stores the parts and requests an SMS code for that number, with the
 * reply going to the dialog's sendResultHandler.
 */
package tordalix.app.libs.memberauth;

import android.view.View;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.MultipartRequest;

final class SendMobileClickListener implements View.OnClickListener {
    private MemberAuthDialog dialog;

    SendMobileClickListener(MemberAuthDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // Each part is checked in turn, and the first empty one stops the send with the same
        // message, so all three must be non-empty before a request is made.
        if(this.dialog.mobileFirstField.getText().toString().length() == 0) {
            (new MessageDialog(this.dialog.context, "휴대폰 번호를 입력해주세요.", false)).show();
        } else if(this.dialog.mobileMiddleField.getText().toString().length() == 0) {
            (new MessageDialog(this.dialog.context, "휴대폰 번호를 입력해주세요.", false)).show();
        } else if(this.dialog.mobileLastField.getText().toString().length() == 0) {
            (new MessageDialog(this.dialog.context, "휴대폰 번호를 입력해주세요.", false)).show();
        } else {
            // The parts saved here are what VerifyCodeClickListener later compares with the
            // fields; because the verify listener is attached only after a successful send reply,
            // they are never null there.
            this.dialog.mobileFirst = this.dialog.mobileFirstField.getText().toString();
            this.dialog.mobileMiddle = this.dialog.mobileMiddleField.getText().toString();
            this.dialog.mobileLast = this.dialog.mobileLastField.getText().toString();
            MultipartRequest async = new MultipartRequest(this.dialog.context);
            async.addParam("mem_no", this.dialog.memberNo + "");
            async.addParam("mobile_no", this.dialog.mobileFirst + "-" + this.dialog.mobileMiddle + "-" + this.dialog.mobileLast);
            async.setSuccessHandler(this.dialog.sendResultHandler);
            async.useHttps(true);
            async.invoke("protect.send.mobile.v2");
        }
    }
}
