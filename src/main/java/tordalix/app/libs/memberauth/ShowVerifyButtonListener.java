package tordalix.app.libs.memberauth;

import android.content.DialogInterface;

/**
 * Set on the send confirmation. Each dismissal attaches a new verify listener, replacing any
 * earlier one.
 */
final class ShowVerifyButtonListener implements DialogInterface.OnDismissListener {
    final SendMobileResultHandler resultHandler;

    ShowVerifyButtonListener(SendMobileResultHandler handler) {
        this.resultHandler = handler;
    }

    // The verify button only becomes active once a code has been sent.
    public final void onDismiss(DialogInterface dialog) {
        this.resultHandler.dialog.verifyButton.setOnClickListener(new VerifyCodeClickListener(this));
    }
}
