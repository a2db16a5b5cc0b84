package app.compat

interface MutableProperty<D, E, V> : TwoReceiverProperty<D, E, V>, WritableProperty<V>
{
	/** The setter for the property. */
	val setter: Setter<D, E, V>

	interface Setter<D, E, V> : WritableProperty.Setter<V>, (D, E, V) -> Unit
}
