/*
 * Sends coroutine work through a TaskQueue: each dispatched block is enqueued together with its
 * coroutine context.
 */
package app.compat

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class QueueDispatcher : CoroutineDispatcher() {
    @JvmField
    val queue = TaskQueue()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.enqueue(context, block)
    }

    /**
     * Resumes in place only when Main.immediate would not dispatch from here and the queue reports
     * it can run now.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        if (Dispatchers.Main.immediate.isDispatchNeeded(context)) {
            return true
        }
        return !queue.canRun()
    }
}
