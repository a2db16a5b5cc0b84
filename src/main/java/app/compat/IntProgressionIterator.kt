/*
 * Iterates integers from first toward last by step, returning last exactly once and then stopping.
 */
package app.compat

class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    private var inRange = if (step > 0) first <= last else first >= last
    /**
     * An empty range starts at last, so the first nextInt throws at once.
     */
    private var next = if (inRange) first else last

    override fun hasNext() = inRange

    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!inRange) throw NoSuchElementException()
            inRange = false
        } else {
            next += step
        }
        return value
    }
}
