/*
 * Handles an inventory query result. A failure is only logged. On success it starts an
 * asynchronous consume, reporting through the activity's pending callback, for each of the
 * activity's license keys that the inventory holds a purchase for.
 */
package tordalix.app.libs.billing;

import android.util.Log;

final class LicenseInventoryListener implements InventoryListener {
	private BillingActivity manager;
	
	LicenseInventoryListener(BillingActivity billingActivity) {
		this.manager = billingActivity;
	}
	
	@Override
	public void onInventoryResult(OperationResult result, Inventory receivedInventory) {
		if (result.isFailure()) {
			// handle error
            Log.e("HandaIabManager", "Failed to query inventory: " + result);
        }
        else {
        	Log.d("HandaIabManager", "Query inventory was successful.");
            
            // Check the consumption
           
            for (String licenseKey : this.manager.licenseKeys) {
            	// Keys with no owned purchase return null and are skipped.
            	if (receivedInventory.getPurchase(licenseKey) != null) {
        			this.manager.helper.consumeAsync(receivedInventory.getPurchase(licenseKey), this.manager.pendingCallback);
        		}
            }
           
        }
	}
}
