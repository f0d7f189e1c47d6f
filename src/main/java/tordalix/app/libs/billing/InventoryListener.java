package tordalix.app.libs.billing;

/**
 * Listener that notifies when an inventory query operation completes.
 */
public interface InventoryListener {
    /**
     * Called when an inventory query finishes, with its outcome and the inventory it found.
     */
    void onInventoryResult(OperationResult result, Inventory inv);
}
