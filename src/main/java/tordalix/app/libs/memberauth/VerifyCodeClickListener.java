/*
 * Checks the code typed into MemberAuthDialog. It reaches the dialog through the dismiss listener
 * that created it and that listener's result handler. The code is posted with the number and
 * device UUID only if it is non-empty and the number fields still equal the number the code was
 * sent to.
 */
package tordalix.app.libs.memberauth;

import android.view.View;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.MultipartRequest;

final class VerifyCodeClickListener implements View.OnClickListener {
    private ShowVerifyButtonListener dismissListener;

    VerifyCodeClickListener(ShowVerifyButtonListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The fields are read fresh on each click and compared part by part with mobileFirst,
     * mobileMiddle and mobileLast stored at send time.
     */
    public final void onClick(View view) {
        String first = this.dismissListener.resultHandler.dialog.mobileFirstField.getText().toString();
        String middle = this.dismissListener.resultHandler.dialog.mobileMiddleField.getText().toString();
        String last = this.dismissListener.resultHandler.dialog.mobileLastField.getText().toString();
        // An empty code is rejected first. Then if, say, the code went to 010-1234-5678 and the
        // last field now reads 5679, the mismatch message is shown and no request is made.
        if(this.dismissListener.resultHandler.dialog.authCodeField.getText().toString().length() == 0) {
            (new MessageDialog(this.dismissListener.resultHandler.dialog.context, "인증 번호를 입력해주세요.", false)).show();
        } else if(!this.dismissListener.resultHandler.dialog.mobileFirst.equals(first)
                || !this.dismissListener.resultHandler.dialog.mobileMiddle.equals(middle)
                || !this.dismissListener.resultHandler.dialog.mobileLast.equals(last)) {
            (new MessageDialog(this.dismissListener.resultHandler.dialog.context, "인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.", false)).show();
        } else {
            // The posted number is built from the current fields, which the previous check has
            // just shown equal to the sent-to number; the reply goes to AuthResultHandler.
            MultipartRequest async = new MultipartRequest(this.dismissListener.resultHandler.dialog.context);
            async.addParam("mem_no", this.dismissListener.resultHandler.dialog.memberNo + "");
            async.addParam("mobile_no", first + "-" + middle + "-" + last);
            async.addParam("str_key", MultipartRequest.getDeviceUuid(this.dismissListener.resultHandler.dialog.context));
            async.addParam("auth_key", this.dismissListener.resultHandler.dialog.authCodeField.getText().toString());
            async.setSuccessHandler(this.dismissListener.resultHandler.dialog.authResultHandler);
            async.useHttps(true);
            async.invoke("protect.yn_auth.v2");
        }
    }
}
