/*
 * Paces callers to permitsPerSec permits a second, granting up to burstSize at once. acquire holds
 * the instance lock and asks reserve for a grant at the current nanoTime; a negative answer makes
 * it wait on that same monitor for that many nanoseconds, then retry. nextAllowedNanos, advanced
 * by grants, is the only shared state.
 */
package app.compat

import kotlin.math.max
import kotlin.math.min

class RateLimiter(
    private val permitsPerSec: Long,
    private val burstSize: Long,
    private val minChunk: Long,
) {
    private var nextAllowedNanos = 0L

    private fun intervalNanos(n: Long): Long = n * 1_000_000_000L / permitsPerSec

    private fun permitsFor(nanos: Long): Long = nanos * permitsPerSec / 1_000_000_000L

    @Throws(InterruptedException::class)
    private fun waitNanos(ns: Long) {
        val ms = ns / 1_000_000L
        (this as Object).wait(ms, (ns - 1_000_000L * ms).toInt())
    }

    // Returns the number of permits granted, or a negative value whose
    // magnitude is the nanoseconds to wait before trying again.
    fun reserve(now: Long, p: Long): Long {
        // A rate of zero turns limiting off and keeps the helpers from dividing by zero.
        if (permitsPerSec == 0L) return p

        val wait = max(nextAllowedNanos - now, 0L)
        // At 10 permits/s, burst 5 and a 200 ms pending wait, permitsFor gives 2, leaving 3
        // available.
        val available = burstSize - permitsFor(wait)
        if (available >= p) {
            nextAllowedNanos = now + wait + intervalNanos(p)
            return p
        }
        val minChunk = this.minChunk
        if (available >= minChunk) {
            nextAllowedNanos = now + intervalNanos(burstSize)
            return available
        }
        val granted = min(minChunk, p)
        val sleep = wait + intervalNanos(granted - burstSize)
        if (sleep == 0L) {
            nextAllowedNanos = now + intervalNanos(burstSize)
            return granted
        }
        return -sleep
    }

    @Throws(InterruptedException::class)
    fun acquire(p: Long): Long {
        require(p > 0)
        synchronized(this) {
            while (true) {
                val wait = reserve(System.nanoTime(), p)
                if (wait >= 0) return wait
                waitNanos(-wait)
            }
        }
    }
}
