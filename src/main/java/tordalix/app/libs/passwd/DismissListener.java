/*
 * When the success message closes, marks the user authorized through AuthManager and then
 * dismisses the password dialog held by the response handler. The password dialog therefore stays
 * open until that message is dismissed.
 */
package tordalix.app.libs.passwd;

import android.content.DialogInterface;

import tordalix.app.libs.update.AuthManager;

final class DismissListener implements DialogInterface.OnDismissListener {
    private ResponseHandler handler;

    DismissListener(ResponseHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        AuthManager.getInstance().setAuthorized();
        handler.dialog.dismiss();
    }
}
