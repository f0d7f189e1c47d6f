/*
 * Handles the end of a purchase flow. A failure disposes the billing helper and logs. A success
 * saves the extra parameters, signed data and signature to default preferences, asks the activity
 * to verify the purchase, and consumes the purchase when its SKU is one of the activity's license
 * keys.
 */
package tordalix.app.libs.billing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

final class PurchaseFinishedListener implements PurchaseListener {
	private BillingActivity manager;
	
	PurchaseFinishedListener(BillingActivity billingActivity) {
		this.manager = billingActivity;
	}
	
	@Override
	public void onPurchaseFinished(OperationResult result, Purchase purchase) {
		if (result.isFailure()) {
			// Oh noes, there was a problem.
			this.manager.helper.dispose();
            Log.e("HandaIabManager", "Error purchasing: " + result);
            
            StringBuilder builder = new StringBuilder("process=purchase finished message=");
            builder.append("Error purchasing: ").append(result);
            BillingActivity.logger();
            
            return;
        }
		Log.d("HandaIabManager", "Purchase finished: " + purchase.sku);
		
		StringBuilder builder = new StringBuilder("process=purchase finished message=");
        builder.append("Purchase finished: ").append(purchase.sku);
        BillingActivity.logger();
		
		builder = new StringBuilder("process=save info to local data=");
        builder.append(purchase.signedData);
        BillingActivity.logger();
		
		// These values are saved before verification so the retry path can resend the same receipt
		// and parameters until a successful server reply clears them.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.manager).edit();
		Set<String> keys = new HashSet<String>();
		for (String key : this.manager.extraParams.keySet()) {
			editor.putString(key, this.manager.extraParams.get(key));
			keys.add(key);
		}
		// An empty map writes no name set, so a later retry reads null and adds no parameters.
		if (keys.size() != 0) {
			editor.putStringSet("params", keys);
		}
		editor.putBoolean("exist_payment_info", true);
		editor.putString("signed_data", purchase.signedData);
		editor.putString("signature", purchase.signature);
		// commit writes synchronously, so the data is stored before verifyPurchase runs.
		editor.commit();
		
        this.manager.verifyPurchase(purchase);
        
        for (String licenseKey : this.manager.licenseKeys) {
        	if (licenseKey.equals(purchase.sku)) {
				this.manager.helper.consumeAsync(purchase, this.manager.pendingCallback);
				return;
			}
        }
	}
}
