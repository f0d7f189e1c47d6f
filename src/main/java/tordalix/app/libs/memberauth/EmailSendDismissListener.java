package tordalix.app.libs.memberauth;

import android.content.DialogInterface;

/**
 * Set on the e-mail send confirmation. Each dismissal attaches a new verify listener to the e-mail
 * verify button.
 */
final class EmailSendDismissListener implements DialogInterface.OnDismissListener {
    final EmailSendResultHandler resultHandler;

    EmailSendDismissListener(EmailSendResultHandler handler) {
        this.resultHandler = handler;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.resultHandler.dialog.emailVerifyButton.setOnClickListener(new VerifyEmailCodeClickListener(this));
    }
}
