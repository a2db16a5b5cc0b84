package app.compat

/**
 * Entry set base whose membership test is delegated to [matchesEntry].
 */
internal abstract class FilteredEntrySet<E : Map.Entry<K, V>, out K, out V> : EntrySetBase<E>() {

    abstract fun matchesEntry(entry: E): Boolean

    /**
     * Final, so a subclass can change membership only by overriding matchesEntry.
     */
    final override operator fun contains(element: E): Boolean = matchesEntry(element)

    override fun remove(element: E): Boolean = super.remove(element)
}
