package app.compat

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Blocks a caller until an asynchronous callback signals; stays signalled once set. */
class Waiter {
    private val latch = CountDownLatch(1)
    fun signal() = latch.countDown()
    fun await() = latch.await()
    /**
     * Returns false when the time runs out first. After the first signal, further calls to signal
     * do nothing.
     */
    fun await(millis: Long): Boolean = latch.await(millis, TimeUnit.MILLISECONDS)
}
