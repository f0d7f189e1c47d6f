package tordalix.app.libs.update;

import android.content.DialogInterface;

/**
 * Dismiss listener for the development-server notice: the version check goes on.
 */
final class DevServerDismissListener implements DialogInterface.OnDismissListener {

	private VersionChecker checker;
	
	DevServerDismissListener( VersionChecker checker ) {
		this.checker = checker;
	}
	
	@Override
	public final void onDismiss( DialogInterface dialog ) {
		checker.requestVersionCheck();
	}
}
