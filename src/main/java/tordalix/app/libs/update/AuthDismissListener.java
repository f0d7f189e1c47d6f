/*
 * Dismiss listener that holds the AuthManager it was built with; its onDismiss does nothing.
 */
package tordalix.app.libs.update;

import android.content.DialogInterface;

final class AuthDismissListener implements DialogInterface.OnDismissListener {

	private AuthManager manager;
	
	AuthDismissListener( AuthManager manager ) {
		this.manager = manager;
	}
	
	@Override
	public final void onDismiss( DialogInterface dialog ) {
	}
}
