package tordalix.app.libs.update;

import android.content.DialogInterface;

/**
 * Dismiss listener for the forced-update message: opens the store.
 */
final class ForceUpdateDismissListener implements DialogInterface.OnDismissListener {

	private VersionHandler versionHandler;
	
	ForceUpdateDismissListener( VersionHandler versionHandler ) {
		this.versionHandler = versionHandler;
	}
	
	@Override
	public final void onDismiss( DialogInterface dialog ) {
		versionHandler.checker.openStore();
	}
}
