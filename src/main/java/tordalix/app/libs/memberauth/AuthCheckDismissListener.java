/*
 * When the dialog it is set on is dismissed, it also dismisses the dialog held by the
 * AuthCheckResultHandler it was given.
 */
package tordalix.app.libs.memberauth;

import android.content.DialogInterface;

final class AuthCheckDismissListener implements DialogInterface.OnDismissListener {
    private AuthCheckResultHandler resultHandler;

    AuthCheckDismissListener(AuthCheckResultHandler handler) {
        this.resultHandler = handler;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.resultHandler.dialog.dismiss();
    }
}
