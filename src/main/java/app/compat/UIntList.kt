/*
 * Read-only List<UInt> view over a lateinit IntArray; each UInt query converts to Int by bit
 * pattern and searches the array, so values must be set before access.
 */
package app.compat

import java.util.RandomAccess

class UIntList : AbstractList<UInt>(), RandomAccess {

    lateinit var values: IntArray

    fun containsValue(element: Int): Boolean =
        this.values.contains(element)

    fun elementAt(index: Int): Int =
        this.values[index]

    fun indexOfValue(element: Int): Int =
        this.values.indexOf(element)

    fun lastIndexOfValue(element: Int): Int =
        this.values.lastIndexOf(element)

    /**
     * Conversion keeps bits: 4294967295u becomes -1, matching a stored -1.
     */
    override fun contains(element: UInt): Boolean = containsValue(element.toInt())

    override fun get(index: Int): UInt = elementAt(index).toUInt()

    override val size: Int get() = values.size

    override fun indexOf(element: UInt): Int = indexOfValue(element.toInt())
    override fun isEmpty(): Boolean = values.isEmpty()
    override fun lastIndexOf(element: UInt): Int = lastIndexOfValue(element.toInt())
}
