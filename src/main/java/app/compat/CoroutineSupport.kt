package app.compat

import java.util.ServiceLoader
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi

// The types of the coroutine copies handleCoroutineException (CoroutineExceptionReporter) and
// runBlocking (RunBlockingKt), on public kotlinx.coroutines API.

typealias CoroutineInterceptor = ContinuationInterceptor
typealias GlobalCoroutineScope = GlobalScope

/** The platform's coroutine exception handlers (service-loaded), and the last resort. */
object ExceptionHandlers {
    /**
     * Loaded once, on first use, through the class loader of the handler interface.
     */
    private val handlers: List<CoroutineExceptionHandler> by lazy {
        ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader).toList()
    }

    fun handlers() = handlers

    fun handleUncaught(exception: Throwable) {
        val thread = Thread.currentThread()
        // The thread's own handler, or its thread group when none was set.
        thread.uncaughtExceptionHandler?.uncaughtException(thread, exception)
    }
}

object ExceptionCombiner {
    /** The failure of a handler, with the exception it handled attached as suppressed. */
    fun combine(original: Throwable, thrown: Throwable): Throwable {
        // A handler that rethrows the very exception it got passes it on unwrapped.
        if (original === thrown) return original
        return RuntimeException("Exception while trying to handle coroutine exception", thrown).apply { addSuppressed(original) }
    }
}

/** Thrown by a handler that has dealt with the exception fully. */
object ExceptionSuccessfullyProcessed : Exception()

/** Names the coroutine context in which an uncaught exception happened. */
class DiagnosticCoroutineContextException(context: CoroutineContext) : RuntimeException(context.toString())

/** Runs the tasks dispatched to it on the thread that processes it, waking that thread. */
class BlockingEventLoop(private val thread: Thread) : CoroutineDispatcher() {
    private val queue = ConcurrentLinkedQueue<Runnable>()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        // The owning thread processes its own queue, so dispatching to itself needs no wake-up.
        if (Thread.currentThread() !== thread) LockSupport.unpark(thread)
    }

    fun isProcessedFromContext() = true

    /** Runs the next task; returns how long to park before looking again (0 while tasks wait). */
    fun processNextEvent(): Long {
        // Runs at most one task per call.
        queue.poll()?.run()
        // Long.MAX_VALUE: park until dispatch or completion unparks the thread.
        return if (queue.isEmpty()) Long.MAX_VALUE else 0L
    }
}

object ThreadLocalLoops {
    private val loop = ThreadLocal<BlockingEventLoop?>()

    /**
     * One loop per thread, created on first use and kept for the thread's life.
     */
    fun obtainEventLoop(): BlockingEventLoop = loop.get() ?: BlockingEventLoop(Thread.currentThread()).also { loop.set(it) }

    fun currentOrNull(): BlockingEventLoop? = loop.get()
}

/**
 * Starts active with its parent job taken from context; the outcome waits for the blocked thread.
 */
@OptIn(InternalCoroutinesApi::class)
class BlockingCoroutine<T>(context: CoroutineContext, private val blockedThread: Thread, private val eventLoop: BlockingEventLoop?) :
    AbstractCoroutine<T>(context, true, true) {
    /**
     * Volatile so the blocked thread sees an outcome set on another thread.
     */
    @Volatile private var outcome: Result<T>? = null

    override fun onCompleted(value: T) {
        outcome = Result.success(value)
        // Completing on the blocked thread needs no unpark; the loop sees outcome on its next
        // pass.
        if (Thread.currentThread() !== blockedThread) LockSupport.unpark(blockedThread)
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        outcome = Result.failure(cause)
        if (Thread.currentThread() !== blockedThread) LockSupport.unpark(blockedThread)
    }

    /** Processes the event loop until the coroutine is done; its value, or its failure thrown. */
    fun joinBlocking(): T {
        while (true) {
            // A failure is rethrown as the coroutine's cause.
            outcome?.let { return it.getOrThrow() }
            // Clears the interrupt flag, cancels the coroutine and ends the wait with
            // InterruptedException.
            if (Thread.interrupted()) {
                cancel()
                throw InterruptedException()
            }
            val parkNanos = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
            // outcome is checked again before parking; an unpark that came first makes parkNanos
            // return at once, so no wake-up is lost.
            if (outcome == null && parkNanos > 0) LockSupport.parkNanos(this, parkNanos)
        }
    }
}
