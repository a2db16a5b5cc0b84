package app.compat

/** Told the number of bytes read so far. */
fun interface ProgressListener {
    /**
     * A single abstract method, so Kotlin and Java callers can pass a lambda.
     */
    fun onProgress(bytesRead: Long)
}
