package app.compat

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.newCoroutineContext

fun <T> runBlocking(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): T {
    val currentThread = Thread.currentThread()
    // Whether the caller gave an interceptor decides between running on a thread-local event loop
    // and dispatching elsewhere.
    val contextInterceptor = context[CoroutineInterceptor]
    val eventLoop: BlockingEventLoop?
    val newContext: CoroutineContext
    if (contextInterceptor == null) {
        // create or use private event loop if no dispatcher is specified
        eventLoop = ThreadLocalLoops.obtainEventLoop()
        newContext = GlobalCoroutineScope.newCoroutineContext(context + eventLoop)
    } else {
        // See if context's interceptor is an event loop that we shall use
        // or take an existing thread-local event loop if present to avoid blocking it (but don't create one)
        eventLoop = (contextInterceptor as? BlockingEventLoop)?.takeIf { it.isProcessedFromContext() }
            ?: ThreadLocalLoops.currentOrNull()
        newContext = GlobalCoroutineScope.newCoroutineContext(context)
    }
    val coroutine = BlockingCoroutine<T>(newContext, currentThread, eventLoop)
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
    // Blocks the calling thread until the coroutine completes, returning its result or rethrowing
    // its failure.
    return coroutine.joinBlocking()
}
