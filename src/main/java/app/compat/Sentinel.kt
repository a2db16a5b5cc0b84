package app.compat

/** A named marker object, compared by identity. */
class Sentinel(@JvmField val symbol: String) {
    /**
     * Shown as, for example, <CLOSED>, which sets it apart from plain string values.
     */
    override fun toString() = "<$symbol>"
}

/** Marks a linked node as closed; see [LockFreeNode]. */
@JvmField
val CLOSED = Sentinel("CLOSED")
