package app.compat

/** Lower-case hex text of bytes (passcode salts). */
object ByteEncoder {
    /**
     * Two hex digits per byte, negative bytes included: bytes 0x0A, 0xFF give "0aff".
     */
    @JvmStatic fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
