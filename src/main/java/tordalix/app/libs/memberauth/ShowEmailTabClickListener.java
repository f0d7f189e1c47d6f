/*
 * Switches EmailPhoneAuthDialog to the e-mail tab: it swaps the tab backgrounds, shows the e-mail
 * section and hides the phone section. On every click it then looks up the e-mail views and wires
 * the send button.
 */
package tordalix.app.libs.memberauth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import tordalix.app.libs.R;

final class ShowEmailTabClickListener implements View.OnClickListener {
    private EmailPhoneAuthDialog dialog;
    private ImageButton phoneTabButton;
    private ImageButton emailTabButton;

    ShowEmailTabClickListener(EmailPhoneAuthDialog d, ImageButton phoneTabButton, ImageButton emailTabButton) {
        this.dialog = d;
        this.phoneTabButton = phoneTabButton;
        this.emailTabButton = emailTabButton;
    }

    public final void onClick(View view) {
        this.phoneTabButton.setBackgroundResource(R.drawable.tab_text_left_off);
        this.emailTabButton.setBackgroundResource(R.drawable.tab_mail_right_on);
        // The visibility check makes repeated clicks on an already active e-mail tab leave the
        // sections as they are.
        if(this.dialog.emailSection.getVisibility() != View.VISIBLE) {
            this.dialog.emailSection.setVisibility(View.VISIBLE);
            this.dialog.phoneSection.setVisibility(View.GONE);
        }

        // The e-mail fields are looked up here, not in the dialog constructor, so they are null
        // until this tab has been opened at least once.
        this.dialog.emailField = (EditText)this.dialog.findViewById(R.id.et_email);
        this.dialog.emailAuthCodeField = (EditText)this.dialog.findViewById(R.id.et_email_auth);
        // A preset address is written back and the field locked on each click, so any edit to the
        // address cannot survive a tab switch.
        if(this.dialog.presetEmail != null) {
            this.dialog.emailField.setText(this.dialog.presetEmail);
            this.dialog.emailField.setEnabled(false);
        }

        this.dialog.emailSendButton = (ImageButton)this.dialog.findViewById(R.id.ibtn_sendEmail);
        this.dialog.emailVerifyButton = (ImageButton)this.dialog.findViewById(R.id.ibtn_verifyEmail);
        // A fresh EmailSendClickListener replaces the previous one on each click; since it keeps
        // only the dialog, the behavior is the same.
        this.dialog.emailSendButton.setOnClickListener(new EmailSendClickListener(this.dialog));
    }
}
