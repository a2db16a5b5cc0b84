package app.compat

/** Receives the byte count of a running transfer. */
fun interface TransferListener {
    /**
     * As a fun interface, this can be given a Kotlin lambda directly.
     */
    fun onProgress(bytes: Long)
}
