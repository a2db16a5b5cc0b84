package app.compat

/** A source of the current time in milliseconds (SystemClock is the wall-clock one). */
interface Clock {
    /**
     * Milliseconds; the starting point depends on the implementation, so compare values from one
     * clock only.
     */
    fun now(): Long
}
