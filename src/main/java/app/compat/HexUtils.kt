package app.compat

/** Upper-case hex of bytes (signature hashes). */
object HexUtils {
    /**
     * Two digits per byte, with negative bytes shown unsigned. For example, byte -1 gives "FF".
     */
    @JvmStatic fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }
}
