package app.compat

/**
 * Holds values that are looked up by [Key].
 */
internal abstract class KeyedStore {
  /**
   * Key used to map values in a KeyedStore.
   */
  interface Key<@Suppress("UNUSED") out T>


  abstract fun getValue(key: Key<*>): Any?

  val values = mutableMapOf<Key<*>, Any?>()

  /**
   * A KeyedStore with no values.
   */
  object EmptyStore : KeyedStore() {
    /**
     * Returns null for every key, even if values holds entries.
     */
    override fun getValue(key: Key<*>): Any? = null
  }
}
