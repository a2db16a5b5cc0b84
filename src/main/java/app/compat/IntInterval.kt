package app.compat

import kotlin.ranges.ClosedRange as RangeType
import kotlin.ranges.OpenEndRange as OpenRangeType

/**
 * The constructor is private, so instances come only from the companion.
 */
@VersionMarker
@ExperimentalMarker
public class IntInterval private constructor(start: Int, endInclusive: Int)
    : IntRangeBase(start, endInclusive, 1), RangeType<UInt>, OpenRangeType<UInt> {

    override val start: UInt get() = getStartValue().toUInt()
    override val endExclusive: UInt get() = getEndExclusiveValue().toUInt()
    override val endInclusive: UInt get() = getEndInclusiveValue().toUInt()

    /**
     * Returns the exclusive upper bound of the range.
     *
     * @throws IllegalStateException for a range that includes the maximum unsigned value.
     */
    public fun getEndExclusiveValue(): Int {
        // A last value of -1 is the unsigned maximum; adding 1 would wrap to 0, so this throws
        // instead.
        if (lastValue() == -1) {
            throw IllegalStateException("Cannot return the exclusive upper bound of a range that includes MAX_VALUE.")
        }
        return lastValue() + 1
    }

    /**
     * Returns the inclusive upper bound of the range.
     */
    public fun getEndInclusiveValue(): Int = lastValue()

    /**
     * Returns the lower bound of the range.
     */
    public fun getStartValue(): Int = firstValue()

    override fun contains(value: UInt): Boolean = start <= value && value <= endInclusive
    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value, compared as unsigned.
     */
    public override fun isEmpty(): Boolean = Integer.compareUnsigned(firstValue(), lastValue()) > 0

    /**
     * All empty intervals are equal, whatever their bounds.
     */
    public override fun equals(other: Any?): Boolean =
        other is IntInterval && (isEmpty() && other.isEmpty() || firstValue() == other.firstValue() && lastValue() == other.lastValue())

    /**
     * Every empty interval hashes to -1, which keeps hashCode consistent with equals.
     */
    public override fun hashCode(): Int =
        if (isEmpty()) -1
        else 31 * firstValue() + lastValue()

    public override fun toString(): String = "${firstValue().toUInt()}..${lastValue().toUInt()}"

    public companion object {
        /**
         * Start -1 is the unsigned maximum and is greater than end 0, so this interval is empty.
         */
        private val EMPTY: IntInterval = IntInterval(-1, 0)
    }
}
