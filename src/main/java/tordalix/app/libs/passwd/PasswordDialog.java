/*
 * Full-screen translucent dialog that asks a member for a new password, with wording chosen by the
 * title argument. ChangeClickListener validates the two fields and calls requestPasswordChange,
 * which posts them over HTTPS to protect.passwd.post. ResponseHandler then shows the server's
 * reply, and on success DismissListener marks the user authorized and closes this dialog.
 */
package tordalix.app.libs.passwd;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.R;
import tordalix.app.libs.http.MultipartRequest;

public final class PasswordDialog extends Dialog {
    // view
    private TextView titleView, messageView;
    /**
     * Package-visible so ChangeClickListener can read and validate their text.
     */
    EditText newPasswordInput, confirmInput;
    // param
    String newPassword;
    /**
     * Used by the listeners and the response handler as the parent for their message dialogs.
     */
    Context context;
    int memberNo;
    Handler responseHandler = new ResponseHandler(this);

    public PasswordDialog(Context ctx, String title, int mem_no) {
        super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        memberNo = mem_no;
        setContentView(R.layout.password_dialog);
        context = ctx;
        titleView = (TextView) this.findViewById(R.id.passwordTitle);
        messageView = (TextView) this.findViewById(R.id.passwordMessage);
        // protect and protect_passwd select the dormant-account wording, and policy and
        // policy_passwd the privacy-campaign wording. Any other title leaves both views as
        // inflated from the layout.
        if (title.equals("protect") || title.equals("protect_passwd")) {
            titleView.setText("휴면 회원 비밀번호 변경");
            messageView.setText(context.getResources().getString(R.string.password_change_message_key));
        } else if (title.equals("policy")
                || title.equals("policy_passwd")) {
            titleView.setText("개인정보 보호 캠페인 비밀번호 변경");
            messageView.setText(context.getResources().getString(R.string.password_change_message_policy));
        }
        newPasswordInput = (EditText) this.findViewById(R.id.newpw);
        confirmInput = (EditText) this.findViewById(R.id.confirmpw);
        // button
        ImageButton changeButton = (ImageButton) this.findViewById(R.id.changepw);
        changeButton.setOnClickListener(new ChangeClickListener(this));
    }

    /**
     * 비밀번호 변경 요청
     */
    void requestPasswordChange(String newPassword, String conPassword) {
        // After ChangeClickListener's checks both arguments are equal, so storing the confirmation
        // value stores the new password.
        this.newPassword = conPassword;
        MultipartRequest mMultipartRequest = new MultipartRequest(context);
        mMultipartRequest.addParam("mem_no", "" + memberNo);
        mMultipartRequest.addParam("pw1", newPassword);
        mMultipartRequest.addParam("pw2", conPassword);
        // str_key carries the device UUID supplied by MultipartRequest.
        mMultipartRequest.addParam("str_key", MultipartRequest.getDeviceUuid(context));
        mMultipartRequest.useHttps(true);
        mMultipartRequest.setSuccessHandler(responseHandler);
        mMultipartRequest.invoke("protect.passwd.post");
    }
}
