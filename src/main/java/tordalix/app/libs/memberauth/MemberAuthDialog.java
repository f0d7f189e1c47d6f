/*
 * Builds a single-method verification dialog in which the user proves identity with a code sent by
 * SMS to a phone number. The constructor prefills the number fields and wires the send button to
 * SendMobileClickListener. A successful send reply in SendMobileResultHandler leads to
 * ShowVerifyButtonListener, which wires the verify button to VerifyCodeClickListener. That
 * listener's request reply is handled by AuthResultHandler.
 */
package tordalix.app.libs.memberauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import tordalix.app.libs.R;
import tordalix.app.libs.http.MultipartRequest;

public final class MemberAuthDialog extends Dialog {
    private TextView titleView;
    private TextView descriptionView;
    EditText mobileFirstField;
    EditText mobileMiddleField;
    EditText mobileLastField;
    EditText authCodeField;
    /**
     * The number parts as they were when the code was sent; VerifyCodeClickListener refuses to
     * check a code if the fields no longer match them.
     */
    String mobileFirst;
    String mobileMiddle;
    String mobileLast;
    private TextView linkView;
    private ImageButton sendButton;
    ImageButton verifyButton;
    /**
     * Both handlers are created on the constructing thread, whose Looper they use, and are reused
     * for every send and check from this dialog.
     */
    Handler sendResultHandler;
    Handler authResultHandler;
    String authType;
    int memberNo;
    Context context;

    /**
     * mobileNumber is expected in the dash-separated three-part form; authType selects the texts
     * and the behavior after a successful check.
     */
    public MemberAuthDialog(Context appContext, String authType, String mobileNumber, int memberNo) {
        super(appContext, android.R.style.Theme_Translucent_NoTitleBar);
        this.sendResultHandler = new SendMobileResultHandler(this);
        this.authResultHandler = new AuthResultHandler(this);
        this.setContentView(R.layout.phone_verify);
        this.authType = authType;
        this.memberNo = memberNo;
        this.context = appContext;
        this.titleView = (TextView)this.findViewById(R.id.txt_phone_verify_title);
        this.descriptionView = (TextView)this.findViewById(R.id.txt_phone_verify_desc);
        // Other authType values leave the layout's own title and description.
        if (authType.equals("protect")) {
            this.titleView.setText("휴면 회원 인증");
            this.descriptionView.setText(appContext.getResources().getString(R.string.member_protect_text2));
        } else if (authType.equals("policy")) {
            this.titleView.setText("개인정보 보호 캠페인 인증");
            this.descriptionView.setText(appContext.getResources().getString(R.string.privacy_policy_block_text1));
        } else if (authType.equals("policy_key")) {
            this.titleView.setText("개인정보 보호 기기 인증");
            this.descriptionView.setText(appContext.getResources().getString(R.string.device_policy_rebind_text2));
        }
        this.mobileFirstField = (EditText)this.findViewById(R.id.et_phone_link1);
        this.mobileMiddleField = (EditText)this.findViewById(R.id.et_phone_link2);
        this.mobileLastField = (EditText)this.findViewById(R.id.et_phone_link3);
        this.authCodeField = (EditText)this.findViewById(R.id.et_phone_auth);
        try {
            // "010-1234-5678" becomes "010", "1234" and "5678". With null, or fewer than three
            // parts, the exception is logged and the remaining fields stay empty.
            String[] phonpart = mobileNumber.split("-");
            this.mobileFirstField.setText(phonpart[0]);
            this.mobileMiddleField.setText(phonpart[1]);
            this.mobileLastField.setText(phonpart[2]);
        } catch (Exception exc) {
            Log.e("trace", exc + "");
        }

        this.linkView = (TextView)this.findViewById(R.id.btn_verify_none);
        this.linkView.setText(Html.fromHtml("<u>" + this.linkView.getText() + "</u>"));
        this.linkView.setOnClickListener(new HelpLinkClickListener(this));
        this.sendButton = (ImageButton)this.findViewById(R.id.ibtn_sendPhone);
        this.verifyButton = (ImageButton)this.findViewById(R.id.ibtn_verifyPhone);
        // The verify button gets no listener here, so tapping it does nothing until a send has
        // succeeded.
        this.sendButton.setOnClickListener(new SendMobileClickListener(this));

    }

    /**
     * Repeats the request SendMobileClickListener sends, but without its empty-field checks.
     */
    private void sendMobileCode() {
        this.mobileFirst = this.mobileFirstField.getText().toString();
        this.mobileMiddle = this.mobileMiddleField.getText().toString();
        this.mobileLast = this.mobileLastField.getText().toString();
        MultipartRequest async = new MultipartRequest(this.context);
        async.addParam("mem_no", this.memberNo + "");
        async.addParam("mobile_no", this.mobileFirst + "-" + this.mobileMiddle + "-" + this.mobileLast);
        async.setSuccessHandler(this.sendResultHandler);
        async.useHttps(true);
        async.invoke("protect.send.mobile.v2");
    }

    /**
     * Same request as VerifyCodeClickListener's: number, device UUID as "str_key" and the code as
     * "auth_key", answered by AuthResultHandler.
     */
    private void checkMobileAuth(String first, String middle, String last, String code) {
        MultipartRequest async = new MultipartRequest(this.context);
        async.addParam("mem_no", this.memberNo + "");
        async.addParam("mobile_no", first + "-" + middle + "-" + last);
        async.addParam("str_key", MultipartRequest.getDeviceUuid(this.context));
        async.addParam("auth_key", code);
        async.setSuccessHandler(this.authResultHandler);
        async.useHttps(true);
        async.invoke("protect.yn_auth.v2");
    }
}
