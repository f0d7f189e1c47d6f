/*
 * Holds Play billing query results in two maps keyed by product ID: listing details and owned
 * purchases. Adding an entry under an existing key replaces the old one, so each SKU has at most
 * one purchase and one details record. getSkusByItemType scans the stored purchases and returns
 * those whose item type matches.
 */
package tordalix.app.libs.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public final class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    private List<String> getPurchaseKeys() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    private List<Purchase> getPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    private SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    private boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    private boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    private void erasePurchase(String sku) {
        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    /**
     * Returns the list of all SKUs for a given item type for which a purchase
     * can be found in the inventory.
     */
    final List<String> getSkusByItemType(String itemType) {
        // Returns an empty list, never null, when nothing matches. For example, purchases typed
        // inapp and subs queried with inapp yield only the inapp SKU.
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.itemType.equals(itemType)) {
                result.add(p.sku);
            }
        }
        return result;
    }

    /**
     * Returns null when no purchase is stored for the SKU.
     */
    public final Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    final void addPurchase(Purchase p) {
        purchaseMap.put(p.sku, p);
    }

    final void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.productId, d);
    }
}
