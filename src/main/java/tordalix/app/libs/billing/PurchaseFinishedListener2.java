package tordalix.app.libs.billing;

/**
 * Called when a purchase flow ends; purchase is null when the result is a failure.
 */
interface PurchaseFinishedListener2 {
	void onPurchaseFinished(OperationResult result, Purchase purchase);
}
