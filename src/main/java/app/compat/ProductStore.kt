package app.compat

/** The purchases whose store signature checked out (PurchaseRecord.store). */
object ProductStore {
    /**
     * A copy of the store's records, taken under its lock, in insertion order.
     */
    @JvmStatic fun getPurchases(): List<PurchaseRecord> = PurchaseRecord.store.all()
}
