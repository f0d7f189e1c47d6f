/*
 * Handles the JSON reply to a missed-log upload: a true "result" deletes the missed log file,
 * while false or a parse exception keeps it.
 */
package tordalix.app.libs.billing;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class MissedLogUploadHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		JSONObject response = (JSONObject) msg.obj;
		try {
			boolean isSuccess = response.getBoolean("result");
			if (isSuccess) {
				BillingActivity.deleteLog(BillingActivity.missedLogFileName);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
