/*
 * Stores up to ten ints, with a bit mask marking which slots were written, so readers can tell an
 * unset slot from a stored zero. Values enter through set or put and are never cleared. The named
 * getters return a fixed fallback for an unset slot.
 */
package app.compat

/** Ten int slots; a bit mask records which slots hold a value. */
internal class MaskedIntArray {

    private var mask = 0

    private val values = IntArray(TOTAL_FIELDS)

    /**
     * Reads without checking the mask, so an unset slot yields 0.
     */
    operator fun get(index: Int) = values[index]

    fun getFieldOne(): Int {
        if (mask and FIELD_ONE_MASK != 0) return values[FIELD_ONE]
        return -1
    }

    fun getFieldThree(): Int {
        if (mask and FIELD_THREE_MASK != 0) return values[FIELD_THREE]
        return 65535
    }

    fun getFieldFour(): Int {
        if (mask and FIELD_FOUR_MASK != 0) return values[FIELD_FOUR]
        return Int.MAX_VALUE
    }

    fun getFieldSix(default: Int): Int {
        if (mask and FIELD_SIX_MASK != 0) return values[FIELD_SIX]
        return default
    }

    fun contains(index: Int) = mask and (1 shl index) != 0

    fun put(sourceArray: MaskedIntArray) {

        for (i in 0 until TOTAL_FIELDS) {
            if (sourceArray.contains(i)) set(i, sourceArray[i])
        }

    }

    operator fun set(index: Int, value: Int) = apply {

        // Indexes outside 0..9 are ignored rather than thrown.
        if (index in values.indices) {
            mask = mask or (1 shl index)
            values[index] = value
        }

    }

    /**
     * Counts the written slots: setting slots 1 and 7 gives mask 130 and size 2.
     */
    fun size() = Integer.bitCount(mask)

    companion object {

        const val TOTAL_FIELDS = 10

        const val FIELD_ONE = 1
        const val FIELD_ONE_MASK = 1 shl FIELD_ONE

        const val FIELD_THREE = TOTAL_FIELDS - 3
        const val FIELD_THREE_MASK = 1 shl FIELD_THREE

        const val FIELD_FOUR = 4
        const val FIELD_FOUR_MASK = 1 shl FIELD_FOUR

        const val FIELD_SIX = 5
        const val FIELD_SIX_MASK = 1 shl FIELD_SIX

    }

}
