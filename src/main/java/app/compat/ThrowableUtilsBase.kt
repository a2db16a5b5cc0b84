package app.compat

open class ThrowableUtilsBase {
    companion object {
        /** Records [e] as suppressed by [cause]; a null or identical cause records nothing. */
        fun suppress(e: Throwable, cause: Throwable?) {
            // addSuppressed throws when an exception suppresses itself, hence the identity check.
            if (cause != null && cause !== e) cause.addSuppressed(e)
        }
    }
}
