package app.compat

/** A verified purchase as sent to the config server ("fp"), which answers with the tokens it holds valid ("vp"). */
class Fingerprint(val sku: String, val token: String) {
    companion object {
        @JvmStatic
        fun getFingerprints(): List<Fingerprint> = PurchaseRecord.store.all().map { Fingerprint(it.sku, it.token) }

        @JvmStatic
        fun update(valid: Array<String>) = PurchaseRecord.store.retain(valid.toList())
    }
}
