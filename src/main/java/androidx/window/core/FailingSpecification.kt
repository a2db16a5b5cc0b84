/*
 * Stands for a specification check that has already failed. It builds its
 * WindowStrictModeException once, at construction. When asked for its value, it throws, logs or
 * does nothing, according to the verification mode. Any further condition is ignored, so the first
 * failure decides what is reported.
 */
package androidx.window.core

import app.compat.WindowLogger

internal class a<T : Any>(
    private val value: T,
    private val tag: String,
    private val message: String,
    private val logger: WindowLogger,
    private val verificationMode: androidx.window.core.SpecificationComputer.VerificationMode,
) : androidx.window.core.SpecificationComputer<T>() {
    /**
     * Built once in init, so STRICT mode throws this same instance on every call to a().
     */
    private val g: WindowStrictModeException

    init {
        // The exception is created here rather than in a(), so its stack trace records where this
        // object was built, not where the value was later read.
        val windowStrictModeException = WindowStrictModeException(
            b(value, message)
        )
        // Remove the two innermost frames from the stack trace
        windowStrictModeException.stackTrace = windowStrictModeException.stackTrace.drop(2).toTypedArray()
        this.g = windowStrictModeException
    }

    /**
     * Returns null in LOG and QUIET modes; STRICT throws instead of returning. LOG passes the
     * logger the result of the same b(value, message) call used for the exception message.
     */
    override fun a(): T? {
        when (verificationMode) {
            androidx.window.core.SpecificationComputer.VerificationMode.STRICT -> throw g
            androidx.window.core.SpecificationComputer.VerificationMode.LOG -> logger.log(
                tag,
                b(value, message)
            )

            androidx.window.core.SpecificationComputer.VerificationMode.QUIET -> {}
        }
        return null
    }

    /**
     * Returns this without evaluating the condition, so chained checks after a failure neither run
     * nor change the message.
     */
    override fun c(
        message: String,
        condition: (T) -> Boolean,
    ): androidx.window.core.SpecificationComputer<T> {
        return this
    }
}
