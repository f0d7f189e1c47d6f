/*
 * Wraps the Play Store in-app billing service for purchase, inventory query and consume.
 * BillingServiceConnection fills in the package-visible service and setupDone fields once the
 * service binds, and every operation checks both fields first. A purchase is split in two:
 * launchPurchaseFlow records the request code, listener and item type, and handleActivityResult
 * later uses them to build and verify the Purchase. Inventory and consume calls each run on a new
 * thread that takes its own copy of the service field, then post their result to the main looper.
 * After dispose, every operation answers NOT_SET_UP.
 */
package tordalix.app.libs.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store billing service (API version 3, item type "inapp"). Every purchase it
 * hands on must carry a valid SHA1withRSA signature for publicKey; with an empty key none does.
 * Consume and inventory work runs on a background thread, and the listeners are called on the
 * main thread.
 */
final class BillingHelper {
	private static final String TAG = "HandaIabManager";

	/** Helper-side result codes; the service's own codes are 0 and above. */
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;
	private static final int VERIFICATION_FAILED = -1003;
	private static final int SEND_INTENT_FAILED = -1004;
	private static final int USER_CANCELLED = -1005;
	private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int MISSING_TOKEN = -1007;
	private static final int NOT_SET_UP = -1008;

	/**
	 * Package-visible because BillingServiceConnection reads it to get the package name for
	 * isBillingSupported.
	 */
	Context context;
	/**
	 * Set true only by BillingServiceConnection, and only when isBillingSupported returns 0.
	 * dispose sets it back to false.
	 */
	boolean setupDone = false;
	/**
	 * dispose unbinds only when this is non-null, and clears service and purchaseListener in the
	 * same step.
	 */
	ServiceConnection serviceConnection;
	IInAppBillingService service;
	PurchaseListener purchaseListener;
	boolean asyncInProgress = false;

	private String publicKey;
	/** -1 until a purchase flow starts, so no result is claimed before then. */
	private int requestCode = -1;
	/**
	 * Passed to the Purchase built in handleActivityResult, because the result Intent does not
	 * carry the item type.
	 */
	private String purchasingItemType;
	/**
	 * Bound to the main looper, so consume and inventory results reach their listeners on the main
	 * thread even though the work runs on worker threads.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	BillingHelper(Context ctx, String base64PublicKey) {
		this.context = ctx;
		this.publicKey = base64PublicKey;
	}

	void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Codes 0 to 8 come from the service and negative codes from this class. Any other code gives,
	 * for example, "42:Unknown".
	 */
	static String getResponseDescription(int code) {
		switch (code) {
		case 0: return "OK";
		case 1: return "User Canceled";
		case 2: return "Service Unavailable";
		case 3: return "Billing Unavailable";
		case 4: return "Item unavailable";
		case 5: return "Developer Error";
		case 6: return "Error";
		case 7: return "Item Already Owned";
		case 8: return "Item not owned";
		case REMOTE_EXCEPTION: return "Remote exception during initialization";
		case BAD_RESPONSE: return "Bad response received";
		case VERIFICATION_FAILED: return "Purchase signature verification failed";
		case SEND_INTENT_FAILED: return "Send intent failed";
		case USER_CANCELLED: return "User cancelled";
		case UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
		case MISSING_TOKEN: return "Missing token";
		case NOT_SET_UP: return "Billing is not set up";
		default: return code + ":Unknown";
		}
	}

	/**
	 * Asks the service for a buy intent and starts it for a result; the outcome arrives through
	 * handleActivityResult. Any failure before that goes straight to the listener.
	 */
	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, PurchaseListener listener, String extraData) {
		if (!this.setupDone || this.service == null) {
			listener.onPurchaseFinished(new OperationResult(NOT_SET_UP, "Cannot launch purchase flow."), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = this.service.getBuyIntent(3, this.context.getPackageName(), sku, itemType, extraData);
			// A bundle with no RESPONSE_CODE counts as 0. A code of another type throws
			// IllegalArgumentException, which the RuntimeException catch turns into BAD_RESPONSE.
			int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
			if (response != 0) {
				listener.onPurchaseFinished(new OperationResult(response, "Unable to buy item"), null);
				return;
			}
			// If BUY_INTENT is missing, pendingIntent is null, and the call below throws
			// NullPointerException, which is reported as BAD_RESPONSE.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These three are stored only after a 0 response and before the intent starts, because
			// handleActivityResult uses them to accept the result and to build the Purchase.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			this.purchasingItemType = itemType;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(new OperationResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onPurchaseFinished(new OperationResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		} catch (RuntimeException e) {
			listener.onPurchaseFinished(new OperationResult(BAD_RESPONSE, "Bad buy intent"), null);
		}
	}

	/**
	 * Returns false for request codes other than the one the purchase flow used. A purchase reaches
	 * the listener as a success only with result OK, response 0 and a valid signature.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// For example, after a flow started with request code 10001, a result for code 5 returns
		// false so the caller can handle it itself.
		if (requestCode != this.requestCode) {
			return false;
		}
		PurchaseListener listener = this.purchaseListener;
		if (listener == null) {
			// The result is still claimed, but nobody is told of it.
			return true;
		}
		if (data == null) {
			listener.onPurchaseFinished(new OperationResult(BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response;
		try {
			// Missing extras count as response 0, as a missing code does.
			response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
		} catch (RuntimeException e) {
			listener.onPurchaseFinished(new OperationResult(BAD_RESPONSE, "Bad response code"), null);
			return true;
		}
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || dataSignature == null) {
				listener.onPurchaseFinished(new OperationResult(BAD_RESPONSE, "IAB returned null purchase data or signature"), null);
				return true;
			}
			Purchase purchase;
			try {
				// The JSON is parsed before the signature is checked, so a verification failure
				// can name the SKU.
				purchase = new Purchase(this.purchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onPurchaseFinished(new OperationResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verify(purchaseData, dataSignature)) {
				listener.onPurchaseFinished(new OperationResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku), null);
				return true;
			}
			listener.onPurchaseFinished(new OperationResult(0, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPurchaseFinished(new OperationResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new OperationResult(USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onPurchaseFinished(new OperationResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Each call starts its own thread. The callback always runs on the main thread, with
	 * NOT_SET_UP or MISSING_TOKEN when consume gives up early.
	 */
	void consumeAsync(final Purchase purchase, final ConsumeListener callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final OperationResult result = consume(purchase);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onConsumeFinished(result);
					}
				});
			}
		}).start();
	}

	private OperationResult consume(Purchase purchase) {
		// Reading the field once means the null check and the remote call use the same reference,
		// even if onServiceDisconnected sets the field to null meanwhile.
		IInAppBillingService s = this.service;
		if (!this.setupDone || s == null) {
			return new OperationResult(NOT_SET_UP, "Cannot consume.");
		}
		// Token comes from "token" or "purchaseToken" in the purchase JSON, and is empty when
		// neither is present.
		if (TextUtils.isEmpty(purchase.token)) {
			return new OperationResult(MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.sku);
		}
		try {
			int response = s.consumePurchase(3, this.context.getPackageName(), purchase.token);
			if (response != 0) {
				return new OperationResult(response, "Error consuming sku " + purchase.sku);
			}
			return new OperationResult(0, "Successful consume of sku " + purchase.sku);
		} catch (RemoteException e) {
			return new OperationResult(REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.sku);
		}
	}

	/**
	 * Same as what BillingActivity.onDestroy does inline: unbinds, and forgets the service and the
	 * purchase listener.
	 */
	void dispose() {
		// setupDone is cleared first, so a worker thread that checks afterwards returns
		// NOT_SET_UP.
		logDebug("Disposing.");
		this.setupDone = false;
		if (this.serviceConnection != null) {
			logDebug("Unbinding from service.");
			if (this.context != null) {
				this.context.unbindService(this.serviceConnection);
			}
			this.serviceConnection = null;
			this.service = null;
			this.purchaseListener = null;
		}
	}

	/**
	 * The listener always receives the same Inventory object. After a failure partway through
	 * paging, it still holds any purchases added from earlier pages.
	 */
	void queryInventoryAsync(final InventoryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				final OperationResult result = queryPurchases(inventory);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onInventoryResult(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Adds every owned "inapp" item whose signature verifies; the others are logged and left out.
	 */
	private OperationResult queryPurchases(Inventory inventory) {
		IInAppBillingService s = this.service;
		if (!this.setupDone || s == null) {
			return new OperationResult(NOT_SET_UP, "Cannot query inventory.");
		}
		// A null token asks for the first page. Each later request passes the
		// INAPP_CONTINUATION_TOKEN of the page before it.
		String continuationToken = null;
		try {
			do {
				Bundle ownedItems = s.getPurchases(3, this.context.getPackageName(), "inapp", continuationToken);
				int response = getResponseCode(ownedItems.get("RESPONSE_CODE"));
				if (response != 0) {
					return new OperationResult(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Data and signatures are paired by index, so lists of different lengths cannot be
				// matched and the whole query fails.
				if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
					return new OperationResult(BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				}
				for (int i = 0; i < dataList.size(); i++) {
					String purchaseData = dataList.get(i);
					String signature = signatureList.get(i);
					// Verification runs before parsing. A verified entry with malformed JSON
					// throws JSONException, which ends the query with BAD_RESPONSE.
					if (verify(purchaseData, signature)) {
						inventory.addPurchase(new Purchase("inapp", purchaseData, signature));
					} else {
						Log.w(TAG, "Purchase signature verification FAILED. Not adding item.");
					}
				}
				continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuationToken));
		} catch (RemoteException e) {
			return new OperationResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new OperationResult(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		} catch (RuntimeException e) {
			return new OperationResult(BAD_RESPONSE, "Bad response while refreshing inventory.");
		}
		return new OperationResult(0, "Inventory refresh successful.");
	}

	/**
	 * True only when publicKey, the data and the signature are all present and the SHA1withRSA
	 * signature of the data verifies against the base64 X.509 key.
	 */
	private boolean verify(String signedData, String signature) {
		// With an empty publicKey this returns false for every purchase. As a result, purchase
		// flows end in VERIFICATION_FAILED and inventories stay empty.
		if (TextUtils.isEmpty(this.publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing key, data or signature.");
			return false;
		}
		try {
			// The key is decoded again on every call. Malformed base64 or key bytes throw an
			// exception, which the catch turns into false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(this.publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature is checked over the UTF-8 bytes of the exact JSON string the service
			// returned.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	/**
	 * A missing code counts as 0; Integer and Long are accepted, and any other type throws.
	 */
	private static int getResponseCode(Object code) {
		if (code == null) {
			return 0;
		} else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			// A Long is narrowed with a plain cast, so 5L gives 5.
			return (int) ((Long) code).longValue();
		}
		throw new IllegalArgumentException("Unexpected type for response code: " + code.getClass().getName());
	}
}
