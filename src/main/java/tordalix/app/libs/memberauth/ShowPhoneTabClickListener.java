/*
 * Switches EmailPhoneAuthDialog back to the phone tab: it swaps the tab backgrounds, shows the
 * phone section and rebinds the phone fields.
 */
package tordalix.app.libs.memberauth;

import android.view.View;
import android.widget.ImageButton;
import tordalix.app.libs.R;

final class ShowPhoneTabClickListener implements View.OnClickListener {
    private EmailPhoneAuthDialog dialog;
    private ImageButton phoneTabButton;
    private ImageButton emailTabButton;

    ShowPhoneTabClickListener(EmailPhoneAuthDialog d, ImageButton phoneTabButton, ImageButton emailTabButton) {
        this.dialog = d;
        this.phoneTabButton = phoneTabButton;
        this.emailTabButton = emailTabButton;
    }

    public final void onClick(View view) {
        if(this.dialog.phoneSection.getVisibility() != View.VISIBLE) {
            this.dialog.phoneSection.setVisibility(View.VISIBLE);
            this.dialog.emailSection.setVisibility(View.GONE);
        }
        this.phoneTabButton.setBackgroundResource(R.drawable.tab_text_left_on);
        this.emailTabButton.setBackgroundResource(R.drawable.tab_mail_right_off);
        // bindPhoneFields re-splits the constructor's number into the three fields, so switching
        // tabs replaces any number the user had typed.
        this.dialog.bindPhoneFields();
    }
}
