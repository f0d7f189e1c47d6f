/*
 * Logs the result of an asynchronous consume call under the shared billing tag, then logs the end
 * of the consumption flow whatever the outcome.
 */
package tordalix.app.libs.billing;

import android.util.Log;

final class ConsumeFinishedListener implements ConsumeListener {
	private BillingActivity manager;
	
	ConsumeFinishedListener(BillingActivity billingActivity) {
	}

	@Override
	public void onConsumeFinished(OperationResult result) {
		if (result.isSuccess()) {
            Log.e("HandaIabManager", "Success consuming: " + result);
        }
		else {
			Log.e("HandaIabManager", "Error while consuming: " + result);
        }
		Log.d("HandaIabManager", "End consumption flow.");
	}
}
