/*
 * Wraps a BooleanArray as a Sequence; iterating while array is null throws NullPointerException.
 */
package app.compat

class BooleanArrayIterable : Sequence<Boolean>
{
	@JvmField
	internal var array: BooleanArray? = null

	override fun iterator(): Iterator<Boolean> = array!!.iterator()
}
