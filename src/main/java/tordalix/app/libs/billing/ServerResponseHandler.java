/*
 * Processes the server's reply to purchase verification. When "result" is true it clears the saved
 * payment flag, signed data and signature from default preferences and deletes both log files, so
 * no retry data remains. If "result" is false or parsing throws, everything is kept.
 */
package tordalix.app.libs.billing;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import org.json.JSONObject;

final class ServerResponseHandler extends Handler {
	private BillingActivity manager;
	
	ServerResponseHandler(BillingActivity billingActivity) {
		super();
		this.manager = billingActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be a JSONObject; any other type throws ClassCastException outside the try
		// block.
		JSONObject res = (JSONObject) msg.obj;
		
		StringBuilder builder = new StringBuilder("process=response from server data=");
	    builder.append(res.toString());
	    BillingActivity.logger();
	    
		try {
			boolean isSuccess = res.getBoolean("result");
			if (isSuccess) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.manager);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("exist_payment_info", false);
				editor.putString("signed_data", "");
				editor.putString("signature", "");
				editor.commit();
				
				BillingActivity.deleteLog(BillingActivity.logFileName);
				BillingActivity.deleteLog(BillingActivity.missedLogFileName);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
