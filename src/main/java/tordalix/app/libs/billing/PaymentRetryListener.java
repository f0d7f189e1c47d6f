/*
 * When the retry dialog closes with confirmation, resends the saved purchase receipt to the server
 * for verification. It restores the extra parameters stored in preferences into the activity's
 * shared parameter map. It then builds a multipart request from that map plus the stored signed
 * data and signature, marked as a retry, and routes the reply to the activity's verify handler.
 */
package tordalix.app.libs.billing;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.MultipartRequest;

final class PaymentRetryListener implements DialogInterface.OnDismissListener {
	private BillingActivity manager;
	private MessageDialog checker;
	private SharedPreferences preferences;
	
	PaymentRetryListener(BillingActivity billingActivity, MessageDialog dialog, SharedPreferences prefs) {
		this.manager = billingActivity;
		this.checker = dialog;
		this.preferences = prefs;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.checker.isConfirmed()) {
			Set<String> keys = new HashSet<String>();
			// This is null when no parameter names were saved, as happens after a purchase made
			// with an empty parameter map.
			keys = preferences.getStringSet("params", null);
			if (keys != null) {
				for (String key : keys) {
					this.manager.extraParams.put(key, preferences.getString(key, null));
				}
			}
			
			StringBuilder builder = new StringBuilder("process=send info to server(retry) data=");
			builder.append(this.preferences.getString("signed_data", ""));
			BillingActivity.logger();
			
	    	MultipartRequest request = new MultipartRequest(manager);
	    	for (String key : manager.extraParams.keySet()) {
	    		request.addParam(key, manager.extraParams.get(key));
	    	}
	    	request.addParam("signed_data", this.preferences.getString("signed_data", ""));
	    	request.addParam("signature", this.preferences.getString("signature", ""));
	    	request.addParam("yn_retry", "Y");
	    	request.setSuccessHandler(this.manager.verifyHandler);
	    	request.invoke("inapp.pay.verify");
		}
	}
}
