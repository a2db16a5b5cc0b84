package app.compat

import java.util.RandomAccess

/**
 * values must be assigned before any access; reading an unset lateinit property throws
 * UninitializedPropertyAccessException.
 */
class UIntList : PrimitiveList<UnsignedInt>(), RandomAccess {

    lateinit var values: IntArray

    fun containsValue(element: Int): Boolean =
        UnsignedIntArrayOps.contains(this.values, element)

    fun elementAt(index: Int): Int =
        UnsignedIntArrayOps.get(this.values, index)

    fun indexOfValue(element: Int): Int =
        ArrayOps.indexOf(this.values, element)

    fun lastIndexOfValue(element: Int): Int =
        ArrayOps.lastIndexOf(this.values, element)

    /**
     * The boxed overrides unbox and delegate to the Int methods, so lookups compare the raw 32-bit
     * values.
     */
    override fun contains(element: UnsignedInt): Boolean = containsValue(element.unbox())

    override fun get(index: Int): UnsignedInt = UnsignedInt.box(elementAt(index))

    override val size: Int get() = UnsignedIntArrayOps.size(values)

    override fun indexOf(element: UnsignedInt): Int = indexOfValue(element.unbox())
    override fun isEmpty(): Boolean = UnsignedIntArrayOps.isEmpty(values)
    override fun lastIndexOf(element: UnsignedInt): Int = lastIndexOfValue(element.unbox())
}
