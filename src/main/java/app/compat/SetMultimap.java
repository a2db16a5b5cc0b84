/*
 * Multimap whose values for each key are held as a Set.
 */
package app.compat;

import java.util.Set;

public class SetMultimap<K, V> extends AbstractMultimap<K, V, Set<V>> {
}
