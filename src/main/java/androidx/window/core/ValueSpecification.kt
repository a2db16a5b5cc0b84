/*
 * Holds a value that has passed every check so far. c tests each new condition against the value:
 * a pass keeps this object, and the first failure swaps it for an instance of a that carries the
 * message, tag, logger and mode. a() returns the value unchanged.
 */
package androidx.window.core

import app.compat.WindowLogger

internal class b<T : Any>(
    private val value: T,
    private val tag: String,
    private val verificationMode: androidx.window.core.SpecificationComputer.VerificationMode,
    private val logger: WindowLogger,
) : androidx.window.core.SpecificationComputer<T>() {
    override fun a(): T? {
        return value
    }

    override fun c(
        message: String,
        condition: (T) -> Boolean,
    ): androidx.window.core.SpecificationComputer<T> {
        return if (condition.invoke(value)) this
        else androidx.window.core.a(value, tag, message, logger, verificationMode)
    }
}
