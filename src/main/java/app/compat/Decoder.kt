package app.compat

/** Stands for the decoder of the app's hidden strings, which is not part of this build: it decodes nothing. */
object Decoder {
    /**
     * Every input gives a new empty array.
     */
    @JvmStatic
    fun decode(encoded: String) = ByteArray(0)
}
