/*
 * Parses one product listing JSON string into its product ID, type, price, title and description,
 * and keeps the raw text for toString. Absent keys become empty strings through optString, while
 * malformed JSON makes the constructor throw JSONException.
 */
package tordalix.app.libs.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public final class SkuDetails {
    private String itemType;
    /**
     * Package-visible because Inventory keys its details map by this value.
     */
    String productId;
    private String type;
    private String price;
    private String title;
    private String description;
    private String json;

    private SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails)
            throws JSONException {
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    private String getType() {
        return type;
    }

    private String getPrice() {
        return price;
    }

    private String getTitle() {
        return title;
    }

    private String getDescription() {
        return description;
    }

    public final String getProductId() {
        return productId;
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
