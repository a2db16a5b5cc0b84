/*
 * Wraps a continuation in a coroutine that always reports itself as self-cancellable and passes
 * results on to it. Resumption goes either through the interceptor with cancellable resumption or
 * straight to resumeWith.
 */
package app.compat

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

open class CancellableCoroutine<in T>(
    context: CoroutineContext,
    uCont: Continuation<Any?>,
) : BaseCoroutine<T>(context, true, true), DebugFrame {
    @JvmField
    val completion: Continuation<Any?> = uCont

    final override val isSelfCancellable: Boolean
        get() = true

    override fun resumeCancellableWith(result: Any?) {
        completion.intercepted().resumeCancellably(recoverResult(result, completion))
    }

    override fun resumeWithResult(result: Any?) {
        completion.resumeWith(recoverResult(result, completion))
    }

    /**
     * Only a wrapped continuation that is itself a DebugFrame becomes the caller frame; otherwise
     * this is null.
     */
    final override val callerFrame: DebugFrame?
        get() = completion as? DebugFrame

    final override fun getStackTraceElement(): StackTraceElement? = null
}
