package app.compat

import com.android.billingclient.api.Purchase

/** A store purchase whose signature checked out (UpgradeEvents), one per product; kept for this process only. */
class PurchaseRecord(val sku: String, val token: String) {
    var lastSeen = 0L

    class Store {
        private val records = LinkedHashMap<String, PurchaseRecord>()

        @Synchronized
        fun add(purchase: Purchase) {
            for (sku in purchase.products) {
                // The key joins product and token, so a purchase of two products gives two
                // records. Adding the same purchase again only refreshes lastSeen.
                records.getOrPut(sku + "/" + purchase.purchaseToken) { PurchaseRecord(sku, purchase.purchaseToken) }
                    .lastSeen = System.currentTimeMillis()
            }
        }

        @Synchronized
        fun all(): List<PurchaseRecord> = records.values.toList()

        /** Drops the records whose purchase is not among [tokens]. */
        @Synchronized
        fun retain(tokens: Collection<String>) = records.values.retainAll { it.token in tokens }
    }

    companion object {
        /**
         * One store shared by the whole process. Its methods lock on it.
         */
        @JvmField val store = Store()
    }
}
