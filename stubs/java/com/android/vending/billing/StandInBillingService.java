/*
 * Stand-in for the Play Store's billing service (the app behind
 * com.android.vending.billing.InAppBillingService.BIND), which no registry serves. It answers
 * unpaid: billing is supported for "inapp", nothing is owned, and every buy ends "user cancelled"
 * (activity result RESULT_CANCELED with RESPONSE_CODE 1). Only a test's own static call changes
 * that. Its state is static (process-wide): tests call reset() between cases.
 *
 * Test hooks:
 *   addOwnedPurchase(String purchaseData, String signature)  owned item for getPurchases; its
 *       "purchaseToken" is read from purchaseData; consumePurchase removes it
 *   answerNextBuyPaid(String purchaseData, String signature)  the next buy only ends RESULT_OK,
 *       RESPONSE_CODE 0, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, and its purchaseToken
 *       can be consumed (it is not listed by getPurchases)
 *   lastBuyResultCode(), lastBuyResultData()  the activity result the last buy intent's screen
 *       gives back, for the test to deliver to onActivityResult with the purchase's request code
 *   reset()  back to unpaid and nothing owned
 * The binder comes from onBind of a service with a context, e.g.
 * Robolectric.setupService(StandInBillingService.class).onBind(intent).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StandInBillingService extends Service {
	/** Each owned item: purchase data, signature, purchase token. */
	private static final List<String[]> owned = new ArrayList<String[]>();
	/** Tokens of paid buys, consumable once. */
	private static final List<String> boughtTokens = new ArrayList<String>();
	private static String[] nextBuyPaid;
	private static int lastBuyResultCode = Activity.RESULT_CANCELED;
	private static Intent lastBuyResultData;

	public static synchronized void addOwnedPurchase(String purchaseData, String signature) {
		try {
			JSONObject o = new JSONObject(purchaseData);
			owned.add(new String[] {purchaseData, signature, o.optString("purchaseToken")});
		} catch (JSONException e) {
			throw new IllegalArgumentException("purchaseData is not JSON: " + purchaseData, e);
		}
	}

	public static synchronized void answerNextBuyPaid(String purchaseData, String signature) {
		nextBuyPaid = new String[] {purchaseData, signature};
	}

	public static synchronized int lastBuyResultCode() {
		return lastBuyResultCode;
	}

	public static synchronized Intent lastBuyResultData() {
		return lastBuyResultData;
	}

	public static synchronized void reset() {
		owned.clear();
		boughtTokens.clear();
		nextBuyPaid = null;
		lastBuyResultCode = Activity.RESULT_CANCELED;
		lastBuyResultData = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	private static final class ServiceBinder extends IInAppBillingService.Stub {
		private final Context context;

		ServiceBinder(Context context) {
			this.context = context;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return "inapp".equals(type) ? 0 : 3;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent result = new Intent();
			synchronized (StandInBillingService.class) {
				if (nextBuyPaid != null) {
					result.putExtra("RESPONSE_CODE", 0);
					result.putExtra("INAPP_PURCHASE_DATA", nextBuyPaid[0]);
					result.putExtra("INAPP_DATA_SIGNATURE", nextBuyPaid[1]);
					try {
						boughtTokens.add(new JSONObject(nextBuyPaid[0]).optString("purchaseToken"));
					} catch (JSONException e) {
						// not JSON: nothing to consume later
					}
					lastBuyResultCode = Activity.RESULT_OK;
					nextBuyPaid = null;
				} else {
					result.putExtra("RESPONSE_CODE", 1);
					lastBuyResultCode = Activity.RESULT_CANCELED;
				}
				lastBuyResultData = result;
			}
			Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE");
			buyScreen.setPackage("com.android.vending");
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(this.context, 0, buyScreen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (StandInBillingService.class) {
				for (String[] item : owned) {
					data.add(item[0]);
					signatures.add(item[1]);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (StandInBillingService.class) {
				for (int i = 0; i < owned.size(); i++) {
					if (owned.get(i)[2].equals(purchaseToken)) {
						owned.remove(i);
						return 0;
					}
				}
				if (boughtTokens.remove(purchaseToken)) {
					return 0;
				}
			}
			return 8;
		}
	}
}
