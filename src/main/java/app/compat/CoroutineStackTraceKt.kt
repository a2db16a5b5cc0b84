/*
 * Builds a frame named from the coroutine marker and signature, reusing the file and line of the
 * throwable's top frame.
 */
package app.compat

internal fun createStackTraceElement(e: Throwable, s: String): StackTraceElement = e.buildStackTraceElement(s)

private fun Throwable.buildStackTraceElement(signature: String): StackTraceElement = stackTrace[0].let {
    StackTraceElement(COROUTINE_MARKER + '.' + signature, "_", it.fileName, it.lineNumber)
}

private const val COROUTINE_MARKER = "_COROUTINE"
