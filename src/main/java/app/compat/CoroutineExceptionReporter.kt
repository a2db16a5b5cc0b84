package app.compat

import kotlin.coroutines.CoroutineContext

/**
 * Passes [exception] to every registered handler and then reports it as uncaught,
 * with the [context] attached as a suppressed exception.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    val handlers = ExceptionHandlers.handlers()
    for (handler in handlers) {
        // Handlers run in order. One throwing ExceptionSuccessfullyProcessed ends all further
        // reporting, including the final uncaught report.
        try {
            handler.handleException(context, exception)
        } catch (processed: ExceptionSuccessfullyProcessed) {
            // the handler has fully dealt with the exception
            return
        } catch (t: Throwable) {
            // A failing handler is reported together with the original exception, and the
            // remaining handlers still run.
            val currentException = ExceptionCombiner.combine(
                    exception, t
            )
            ExceptionHandlers.handleUncaught(
                    currentException
            )
        }
    }

    // Attaching the context is best-effort; any failure here is ignored so the report below still
    // happens.
    try {
        ThrowableHelper.suppressError(exception, DiagnosticCoroutineContextException(context))
    } catch (ignored: Throwable) {
    }

    ExceptionHandlers.handleUncaught(exception)
}
