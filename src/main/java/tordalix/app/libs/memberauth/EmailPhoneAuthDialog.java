/*
 * Builds a two-tab member verification dialog where the user proves identity by a code sent to
 * either a phone number or an e-mail address. The constructor fills the phone tab and wires both
 * tab buttons; the tab and click listener classes read and write this dialog's package-private
 * fields directly. Each send stores the submitted number or address, which the verify step later
 * compares against the current input. Every server call is a MultipartRequest whose reply goes to
 * one of the three handlers made in the constructor.
 */
package tordalix.app.libs.memberauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import tordalix.app.libs.R;
import tordalix.app.libs.http.MultipartRequest;

public final class EmailPhoneAuthDialog extends Dialog {
    private TextView titleView;
    private TextView subtitleView;
    EditText mobileFirstField;
    EditText mobileMiddleField;
    EditText mobileLastField;
    EditText authCodeField;
    /**
     * Set when a code is sent, from the three input fields; the verify step compares them with the
     * fields' current text.
     */
    String mobileFirstPart;
    String mobileMiddlePart;
    String mobileLastPart;
    private TextView linkView;
    private ImageButton mobileSendButton;
    ImageButton mobileVerifyButton;
    EditText emailField;
    EditText emailAuthCodeField;
    ImageButton emailSendButton;
    ImageButton emailVerifyButton;
    /**
     * The address a code was last sent to, set by EmailSendClickListener or sendEmailCode; it
     * stays null until a send.
     */
    String emailAddress;
    /**
     * These three handlers are shared by every request from this dialog: the e-mail send reply,
     * the code check reply for both tabs, and the phone send reply.
     */
    Handler emailSendResultHandler;
    Handler checkResultHandler;
    Handler mobileSendResultHandler;
    String authType;
    /**
     * The number given to the constructor; bindPhoneFields re-splits it into the three fields each
     * time it runs.
     */
    private String phoneNumber = null;
    /**
     * When non-null, the e-mail field is filled with it and locked, so the code can only go to
     * this address.
     */
    String presetEmail = null;
    LinearLayout phoneSection = null;
    LinearLayout emailSection = null;
    int memberNo;
    Context context;

    /**
     * authType selects the title and description text and, through AuthCheckResultHandler, what
     * happens after a successful check.
     */
    public EmailPhoneAuthDialog(Context appContext, String authType, String mobileNumber, String email, int memberNo) {
        super(appContext, android.R.style.Theme_Translucent_NoTitleBar);
        // The handlers are built on the thread running this constructor, and the no-argument
        // Handler constructor binds each one to that thread's Looper.
        this.emailSendResultHandler = new EmailSendResultHandler(this);
        this.checkResultHandler = new AuthCheckResultHandler(this);
        this.mobileSendResultHandler = new PhoneSendResultHandler(this);
        this.setContentView(R.layout.v2_phone_verify);
        this.authType = authType;
        this.memberNo = memberNo;
        this.context = appContext;
        this.phoneNumber = mobileNumber;
        this.presetEmail = email;
        this.titleView = (TextView)this.findViewById(R.id.txt_phone_verify_title);
        this.subtitleView = (TextView)this.findViewById(R.id.txt_phone_verify_desc);
        // Only "protect", "policy" and "policy_key" set a title and description; any other value
        // keeps the layout's own text.
        if (authType.equals("protect")) {
            this.titleView.setText("휴면 회원 인증");
            this.subtitleView.setText(appContext.getResources().getString(R.string.member_protect_text2));
        } else if (authType.equals("policy")) {
            this.titleView.setText("개인정보 보호 캠페인 인증");
            this.subtitleView.setText(appContext.getResources().getString(R.string.privacy_policy_block_text1));
        } else if (authType.equals("policy_key")) {
            this.titleView.setText("개인정보 보호 기기 인증");
            this.subtitleView.setText(appContext.getResources().getString(R.string.device_policy_rebind_text2));
        }

        this.phoneSection = (LinearLayout)this.findViewById(R.id.phonesection);
        this.emailSection = (LinearLayout)this.findViewById(R.id.emailsection);
        // The phone tab is shown first; the e-mail section stays hidden until
        // ShowEmailTabClickListener reveals it.
        this.phoneSection.setVisibility(View.VISIBLE);
        this.emailSection.setVisibility(View.GONE);
        this.bindPhoneFields();
        ImageButton phoneTabButton = (ImageButton)this.findViewById(R.id.phone_auth_button);
        ImageButton emailTabButton = (ImageButton)this.findViewById(R.id.email_auth_button);
        phoneTabButton.setOnClickListener(new ShowPhoneTabClickListener(this, phoneTabButton, emailTabButton));
        emailTabButton.setOnClickListener(new ShowEmailTabClickListener(this, phoneTabButton, emailTabButton));

        this.linkView = (TextView)this.findViewById(R.id.btn_verify_none);
        // Wrapping the link's current text in <u> tags and parsing it with Html.fromHtml displays
        // the same text underlined.
        this.linkView.setText(Html.fromHtml("<u>" + this.linkView.getText() + "</u>"));
        this.linkView.setOnClickListener(new HelpLinkClickListener(this));

    }

    /**
     * Looks up the phone inputs and fills them from phoneNumber; ShowPhoneTabClickListener calls
     * it again, which overwrites any number typed in the meantime.
     */
    final void bindPhoneFields() {
        this.mobileFirstField = (EditText)this.findViewById(R.id.et_phone_link1);
        this.mobileMiddleField = (EditText)this.findViewById(R.id.et_phone_link2);
        this.mobileLastField = (EditText)this.findViewById(R.id.et_phone_link3);
        this.authCodeField = (EditText)this.findViewById(R.id.et_phone_auth);

        try {
            // "010-1234-5678" splits into "010", "1234" and "5678". A null number throws before
            // any field is set; "0101234" fills only the first field and then throws on index 1.
            String[] phonpart = this.phoneNumber.split("-");
            this.mobileFirstField.setText(phonpart[0]);
            this.mobileMiddleField.setText(phonpart[1]);
            this.mobileLastField.setText(phonpart[2]);
        } catch (Exception exc) {
            Log.e("trace", exc + "");
        }

        this.mobileSendButton = (ImageButton)this.findViewById(R.id.ibtn_sendPhone);
        this.mobileVerifyButton = (ImageButton)this.findViewById(R.id.ibtn_verifyPhone);
        // Only the send button is given a listener here; this method attaches nothing to
        // mobileVerifyButton.
        this.mobileSendButton.setOnClickListener(new PhoneSendClickListener(this));

    }

    /**
     * Stores the three number parts and requests "protect.send.mobile.v2" with the number joined
     * by dashes; unlike PhoneSendClickListener it does not check for empty parts.
     */
    private void sendMobileCode() {
        this.mobileFirstPart = this.mobileFirstField.getText().toString();
        this.mobileMiddlePart = this.mobileMiddleField.getText().toString();
        this.mobileLastPart = this.mobileLastField.getText().toString();
        MultipartRequest async = new MultipartRequest(this.context);
        async.addParam("mem_no", this.memberNo + "");
        async.addParam("mobile_no", this.mobileFirstPart + "-" + this.mobileMiddlePart + "-" + this.mobileLastPart);
        async.setSuccessHandler(this.mobileSendResultHandler);
        async.useHttps(true);
        async.invoke("protect.send.mobile.v2");
    }

    /**
     * Posts the number, the device UUID from MultipartRequest as "str_key" and the typed code as
     * "auth_key"; the result goes to checkResultHandler.
     */
    void checkPhoneAuth(String first, String middle, String last, String code) {
        MultipartRequest async = new MultipartRequest(this.context);
        async.addParam("mem_no", this.memberNo + "");
        async.addParam("mobile_no", first + "-" + middle + "-" + last);
        async.addParam("str_key", MultipartRequest.getDeviceUuid(this.context));
        async.addParam("auth_key", code);
        async.setSuccessHandler(this.checkResultHandler);
        async.useHttps(true);
        async.invoke("protect.yn_auth.v2");
    }

    /**
     * An e-mail check sends only the member number and the code, not the address; its reply
     * reaches the same checkResultHandler as the phone check.
     */
    private void checkEmailAuth(String code) {
        MultipartRequest async = new MultipartRequest(this.context);
        async.addParam("mem_no", this.memberNo + "");
        async.addParam("auth_key", code);
        async.setSuccessHandler(this.checkResultHandler);
        async.useHttps(true);
        async.invoke("protect.chk.email");
    }

    /**
     * Does the same binding as ShowEmailTabClickListener.onClick without switching the visible
     * section.
     */
    private void bindEmailFields() {
        this.emailField = (EditText)this.findViewById(R.id.et_email);
        this.emailAuthCodeField = (EditText)this.findViewById(R.id.et_email_auth);
        if (this.presetEmail != null) {
            this.emailField.setText(this.presetEmail);
            this.emailField.setEnabled(false);
        }

        this.emailSendButton = (ImageButton)this.findViewById(R.id.ibtn_sendEmail);
        this.emailVerifyButton = (ImageButton)this.findViewById(R.id.ibtn_verifyEmail);
        this.emailSendButton.setOnClickListener(new EmailSendClickListener(this));
    }

    /**
     * Sends "protect.send.email" for the field's current text without the empty or format checks
     * done in EmailSendClickListener.
     */
    private void sendEmailCode() {
        this.emailAddress = this.emailField.getText().toString();
        MultipartRequest async = new MultipartRequest(this.context);
        async.addParam("mem_no", this.memberNo + "");
        async.addParam("mem_email", this.emailAddress);
        async.setSuccessHandler(this.emailSendResultHandler);
        async.useHttps(true);
        async.invoke("protect.send.email");
    }
}
