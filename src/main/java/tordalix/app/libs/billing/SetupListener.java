package tordalix.app.libs.billing;

/**
 * Called when billing setup ends, whether or not it succeeded; BillingHelper.setupDone tells which.
 */
interface SetupListener {
	void onSetupFinished();
}
