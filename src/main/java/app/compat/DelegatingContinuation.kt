/*
 * A continuation that runs nothing when resumed: it copies its block, target continuation and
 * result into a shared helper, which decides what runs next. All four fields must be set before
 * use, or lateinit access throws.
 */
package app.compat

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

@ClassMarker
class DelegatingContinuation : Continuation<Any?> {
    internal lateinit var continuationContext: CoroutineContext
    internal lateinit var helper: ContinuationHelper
    internal lateinit var function: ContinuationBlock
    internal lateinit var continuation: Continuation<Any?>

    override val context: CoroutineContext
        get() = continuationContext

    // Hands the stored function, continuation and result back to the helper
    override fun resumeWith(result: Result<Any?>) {
        helper.function = function
        helper.continuation = continuation
        helper.result = result
    }
}
