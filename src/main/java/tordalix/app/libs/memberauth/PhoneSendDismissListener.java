package tordalix.app.libs.memberauth;

import android.content.DialogInterface;

/**
 * Set on the phone send confirmation. Each dismissal attaches a new verify listener to the phone
 * verify button.
 */
final class PhoneSendDismissListener implements DialogInterface.OnDismissListener {
    final PhoneSendResultHandler sendListener;

    PhoneSendDismissListener(PhoneSendResultHandler handler) {
        this.sendListener = handler;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.sendListener.dialog.mobileVerifyButton.setOnClickListener(new VerifyClickListener(this));
    }
}
