package app.compat

/**
 * getLong may return null, so callers must handle a missing value.
 */
@DataAccess
interface ValueStore {
    /**
     * Retrieve a long value from the store.
     */
    fun getLong(key: String): Long?

    /**
     * @param listener The listener to be registered
     */
    fun addListener(listener: StoreListener)
}
