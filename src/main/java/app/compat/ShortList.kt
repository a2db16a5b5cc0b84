package app.compat

import java.util.RandomAccess

/** A read-only [List] view over a [ShortArray]. */
class ShortList : AbstractList<Short>(), RandomAccess {
    /**
     * Starts empty, so size is zero and get throws for any index until values is replaced.
     */
    internal var values = ShortArray(0)

    /**
     * Every read delegates to the current array, so replacing values changes what this list
     * reports without copying.
     */
    override val size: Int
        get() = values.size

    override fun isEmpty(): Boolean {
        return values.isEmpty()
    }

    override fun contains(element: Short): Boolean {
        return values.contains(element)
    }

    /**
     * Out-of-range indexes throw from the array access itself.
     */
    override fun get(index: Int): Short {
        return values[index]
    }

    /** Returns the first index of the specified short value, or -1 if not found.  */
    override fun indexOf(element: Short): Int {
        return values.indexOf(element)
    }

    /** Returns the last index of the specified short value, or -1 if not found.  */
    override fun lastIndexOf(element: Short): Int {
        return values.lastIndexOf(element)
    }
}
