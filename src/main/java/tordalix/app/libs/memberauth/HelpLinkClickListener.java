/*
 * Click target for the underlined link in both auth dialogs; neither constructor stores its dialog
 * and onClick has an empty body.
 */
package tordalix.app.libs.memberauth;

import android.view.View;

final class HelpLinkClickListener implements View.OnClickListener {
    private MemberAuthDialog dialog;

    HelpLinkClickListener(MemberAuthDialog dialog) {
    }

    HelpLinkClickListener(EmailPhoneAuthDialog dialog) {
    }

    public final void onClick(View view) {
    }
}
