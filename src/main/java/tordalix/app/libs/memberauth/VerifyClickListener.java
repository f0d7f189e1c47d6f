/*
 * Handles the confirm tap for phone verification. It reads the three number fields and the code
 * field from the dialog reached through owner.sendListener.dialog, and calls checkPhoneAuth only
 * after two checks pass.
 */
package tordalix.app.libs.memberauth;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;

/**
 * 인증번호 확인버튼 클릭시 액션
 */
final class VerifyClickListener implements View.OnClickListener {
    private PhoneSendDismissListener owner;

    VerifyClickListener(PhoneSendDismissListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        String mobileFirst = owner.sendListener.dialog.mobileFirstField.getText().toString();
        String mobileMiddle = owner.sendListener.dialog.mobileMiddleField.getText().toString();
        String mobileLast = owner.sendListener.dialog.mobileLastField.getText().toString();

        // An empty code field shows a prompt asking for the code and stops there.
        if (owner.sendListener.dialog.authCodeField.getText().toString().length() == 0) {
            new MessageDialog(owner.sendListener.dialog.context, "인증 번호를 입력해주세요.",
                    false).show();
        } else if (!owner.sendListener.dialog.mobileFirstPart.equals(mobileFirst)
                || !owner.sendListener.dialog.mobileMiddlePart.equals(mobileMiddle)
                || !owner.sendListener.dialog.mobileLastPart.equals(mobileLast)) {
            // Each typed part must equal the matching mobileFirstPart, mobileMiddlePart or
            // mobileLastPart on the dialog. Changing only the last part, for example, shows a
            // mismatch message and sends nothing.
            new MessageDialog(owner.sendListener.dialog.context,
                    "인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.",
                    false).show();
        } else {
            owner.sendListener.dialog.checkPhoneAuth(mobileFirst, mobileMiddle, mobileLast,
                    owner.sendListener.dialog.authCodeField.getText().toString());
        }
    }
}
