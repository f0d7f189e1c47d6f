/*
 * Reacts to the "com.android.vending.INSTALL_REFERRER" broadcast by sending the referrer string
 * and a device id to the server call "set.path.inflow" through a MultipartRequest.
 */
package tordalix.app.libs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tordalix.app.libs.http.MultipartRequest;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Other actions are ignored, so the referrer extra is read only for this broadcast.
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			// This intent should contain:
			//   "referrer"

            // retrieve referrer information
            try {
                String referrer = intent.getExtras().getString("referrer");
                MultipartRequest multipartRequest = new MultipartRequest(context);
                multipartRequest.disableDialog(false);
                multipartRequest.addParam("path_inflow", referrer);
                multipartRequest.addParam("device_id", MultipartRequest.getDeviceUuid(context));
                // Any exception thrown while building or sending the request is printed and
                // swallowed, so onReceive does not throw.
                multipartRequest.invoke("set.path.inflow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
}
