/*
 * Exposes ThrowableUtilsBase.suppress as a static method that Java callers reach through
 * JvmStatic.
 */
package app.compat

class ThrowableHelper : ThrowableUtilsBase() {
    companion object {
        /**
         * Suppress one error using another.
         */
        @JvmStatic
        fun suppressError(e: Throwable, cause: Throwable?) {
            return ThrowableUtilsBase.suppress(e, cause)
        }
    }
}
