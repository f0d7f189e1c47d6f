package tordalix.app.libs.billing;

/**
 * Called when a consume operation ends.
 */
interface ConsumeListener {
	void onConsumeFinished(OperationResult result);
}
