package tordalix.app.libs.billing;

/**
 * Called when a consume operation ends.
 */
interface PendingCallback {
	void onConsumeFinished(OperationResult result);
}
