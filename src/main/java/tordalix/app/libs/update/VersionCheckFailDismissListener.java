/*
 * Calls notifyStop on the checker whenever the version-check failure dialog is dismissed, however
 * it was closed.
 */
package tordalix.app.libs.update;

import android.content.DialogInterface;

/**
 * Dismiss listener for the failed version check: stops.
 */
final class VersionCheckFailDismissListener implements DialogInterface.OnDismissListener {

	private VersionChecker checker;
	
	VersionCheckFailDismissListener( VersionChecker checker ) {
		this.checker = checker;
	}
	
	@Override
	public final void onDismiss( DialogInterface dialog ) {
		checker.notifyStop();
	}
}
