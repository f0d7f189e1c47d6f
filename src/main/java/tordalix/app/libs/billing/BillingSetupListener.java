package tordalix.app.libs.billing;

import android.util.Log;

/**
 * Once billing is set up, queries the inventory (owned licence items get consumed) and starts the
 * purchase of the product the activity was started for. Without setup, it only logs.
 */
final class BillingSetupListener implements SetupListener {
	private BillingActivity manager;

	BillingSetupListener(BillingActivity billingActivity) {
		this.manager = billingActivity;
	}

	@Override
	public void onSetupFinished() {
		if (this.manager.helper == null || !this.manager.helper.setupDone) {
			Log.e("HandaIabManager", "Problem setting up in-app billing.");
			return;
		}
		this.manager.helper.queryInventoryAsync(this.manager.inventoryListener);
		this.manager.launchPurchase(this.manager.getIntent().getStringExtra("product_id"));
	}
}
