package tordalix.app.libs.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed purchase JSON, its signature, and the
 * SKU and token read from that JSON.
 */
final class Purchase {
	String itemType;
	String sku;
	String signedData;
	String signature;
	String token;

	/**
	 * Malformed JSON throws JSONException. The token is "token" when present, else "purchaseToken".
	 */
	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.signedData = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.sku = o.optString("productId");
		this.token = o.optString("token", o.optString("purchaseToken"));
	}
}
