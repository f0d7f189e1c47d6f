/*
 * Closes the MemberAuthDialog behind an AuthResultHandler whenever the password dialog carrying
 * this listener is dismissed.
 */
package tordalix.app.libs.memberauth;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnDismissListener {
    private AuthResultHandler resultHandler;

    DismissDialogListener(AuthResultHandler handler) {
        this.resultHandler = handler;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.resultHandler.dialog.dismiss();
    }
}
