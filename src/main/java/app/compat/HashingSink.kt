/*
 * Hashes each written byte with the digest, or with the MAC when no digest is set, reading the
 * buffer's segments in place, then forwards the bytes to a sink that discards them.
 */
package app.compat

import java.security.MessageDigest
import javax.crypto.Mac
import okio.Buffer
import okio.blackholeSink

internal class HashingSink protected constructor() : ForwardingSink(blackholeSink()) {

  companion object

  private var digest: MessageDigest? = null

  private var mac: Mac? = null

  override fun write(source: Buffer, byteCount: Long) {
    checkOffsetAndCount(source.size, 0L, byteCount)

    var remaining = byteCount
    val segment = source.readUnsafe()
    segment.next()
    while (remaining > 0L) {
      // Hashes at most the rest of the current segment, so 10 bytes over 6- and 8-byte segments
      // hash 6, then 4.
      val toHash = minOf(remaining, (segment.end - segment.start).toLong()).toInt()
      if (digest != null) {
        digest!!.update(segment.data!!, segment.start, toHash)
      } else {
        mac!!.update(segment.data!!, segment.start, toHash)
      }
      remaining -= toHash.toLong()
      segment.next()
    }
    segment.close()
    super.write(source, byteCount)
  }

}
