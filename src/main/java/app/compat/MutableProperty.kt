/*
 * Combines a two-receiver property with a writable one, so its setter takes both receivers and the
 * new value.
 */
package app.compat

import kotlin.reflect.KMutableProperty as WritableProperty
import kotlin.reflect.KProperty2 as TwoReceiverProperty

interface MutableProperty<D, E, V> : TwoReceiverProperty<D, E, V>, WritableProperty<V>
{
	/** The setter for the property. */
	override val setter: Setter<D, E, V>

	interface Setter<D, E, V> : WritableProperty.Setter<V>, (D, E, V) -> Unit
}
