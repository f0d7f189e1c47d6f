package tordalix.app.libs.billing;

/**
 * Called when a purchase flow ends; purchase is null when the result is a failure.
 */
interface PurchaseListener {
	void onPurchaseFinished(OperationResult result, Purchase purchase);
}
