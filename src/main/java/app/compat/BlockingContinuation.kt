/*
 * Holds an empty-context continuation that stores whatever result it is resumed with and wakes
 * every thread waiting on its monitor.
 */
package app.compat

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

private class BlockingContinuation : Continuation<Unit> {
    private var result: Result<Unit>? = null

    override val context: CoroutineContext = EmptyCoroutineContext

    override fun resumeWith(result: Result<Unit>) {
        // The result is written under the same lock that notifyAll needs, so a woken waiter sees
        // it.
        synchronized(this) {
            this.result = result
            (this as Object).notifyAll()
        }
    }
}
