/*
 * Checks the new-password and confirmation fields of PasswordDialog on each tap. It shows a
 * message and stops at the first failed check, and calls requestPasswordChange only when both
 * fields are at least four characters long and identical.
 */
package tordalix.app.libs.passwd;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;

/**
 * 비밀번호 변경버튼 클릭시 액션
 */
final class ChangeClickListener implements View.OnClickListener {
    private PasswordDialog dialog;

    ChangeClickListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.newPasswordInput.getText().toString().length() == 0) {
            new MessageDialog(dialog.context, "변경하실 비밀번호를 입력해주세요.", false).show();
        } else if (dialog.confirmInput.getText().toString().length() == 0) {
            new MessageDialog(dialog.context, "변경하실 비밀번호를 입력해주세요", false).show();
        } else if (dialog.newPasswordInput.getText().toString().length() < 4) {
            // Only the minimum length is checked: "abc" stops here, while "abcd" moves on to the
            // next check.
            new MessageDialog(dialog.context, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false).show();
        } else if (dialog.confirmInput.getText().toString().length() < 4) {
            new MessageDialog(dialog.context, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false).show();
        } else if (!dialog.newPasswordInput.getText().toString().equals(dialog.confirmInput.getText().toString())) {
            new MessageDialog(dialog.context, "변경하실 비밀번호를 다시 확인을 해주세요.", false).show();
        } else {
            // Both values are passed on, and the request sends them as pw1 and pw2.
            dialog.requestPasswordChange(dialog.newPasswordInput.getText().toString(),
                    dialog.confirmInput.getText().toString());
        }
    }
}
