/*
 * Runs a stored block against a supplied Context and resumes the stored continuation with its
 * value or thrown error; both lateinit fields must be set first.
 */
package app.compat

import android.content.Context

@InternalApiMarker
class ContextResumer : ContextListener {
    lateinit var continuation: ContinuationSlot<Any?>
    lateinit var block: SingleArgFunction<Context, Any?>

    override fun runWithContext(context: Context) {
        val continuation: ContinuationSlot<Any?> = continuation
        val block = block
        continuation.resumeWith(
            try {
                Result.success(block.invoke(context))
            } catch (th: Throwable) {
                Result.failure(th)
            })
    }
}
