/*
 * Receives the bound billing service, stores it in BillingHelper.service, and asks whether version
 * 3 supports "inapp" items. Only a 0 answer sets setupDone. A failed answer or a RemoteException
 * only logs, and the setup listener is called after every connect.
 */
package tordalix.app.libs.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Takes the billing service once bound, and marks setup done only when it supports in-app items.
 * The setup listener is told in every case.
 */
final class BillingServiceConnection implements ServiceConnection {
	private BillingHelper helper;
	private SetupListener listener;

	BillingServiceConnection(BillingHelper billingHelper, SetupListener setupListener) {
		this.helper = billingHelper;
		this.listener = setupListener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		this.helper.logDebug("Billing service connected.");
		// A null binder gives a null service, and setup is then reported as not done.
		this.helper.service = IInAppBillingService.Stub.asInterface(binder);
		if (this.helper.service != null) {
			try {
				int response = this.helper.service.isBillingSupported(3, this.helper.context.getPackageName(), "inapp");
				if (response == 0) {
					this.helper.setupDone = true;
				} else {
					this.helper.logDebug("In-app billing not supported: " + BillingHelper.getResponseDescription(response));
				}
			} catch (RemoteException e) {
				this.helper.logDebug("RemoteException while setting up in-app billing.");
			}
		}
		this.listener.onSetupFinished();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.helper.logDebug("Billing service disconnected.");
		// setupDone stays true after a disconnect. Operations still refuse to run because they
		// check that service is non-null.
		this.helper.service = null;
	}
}
