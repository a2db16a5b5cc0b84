package app.compat

import okio.Buffer
import okio.ByteString
import okio.DeflaterSink
import java.io.Closeable
import java.util.zip.Deflater

class MessageDeflater(
  private val noContextTakeover: Boolean
) : Closeable {
  /** Holds the compressed bytes of the current message. */
  private val deflatedBuffer = Buffer()

  /**
   * Raw deflater without zlib header; [deflaterSink] compresses the bytes written
   * to it using [deflater] and writes the result into [deflatedBuffer].
   */
  private val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
  private val deflaterSink = DeflaterSink(deflatedBuffer, deflater)

  private fun Buffer.endsWithTrailer(string: ByteString): Boolean {
    return rangeEquals(size - string.size, string)
  }

  fun compress(buffer: Buffer) {
    // Each call must start with an empty output buffer. The previous call's move into buffer
    // leaves it empty.
    require(deflatedBuffer.size == 0L)

    if (noContextTakeover) {
      // Resetting drops the dictionary, so each message is compressed without reference to earlier
      // ones.
      deflater.reset()
    }

    deflaterSink.write(buffer, buffer.size)
    // Flushing pushes out all pending compressed bytes, so the trailer check sees the complete
    // output.
    deflaterSink.flush()

    if (deflatedBuffer.endsWithTrailer(DeflaterTrailer.trailer())) {
      // drop the 4-byte trailer from the end of the output
      val newSize = deflatedBuffer.size - 4
      deflatedBuffer.readAndWriteUnsafe().use {
        it.resizeBuffer(newSize)
      }
    } else {
      deflatedBuffer.writeByte(0)
    }

    // The earlier write consumed all of buffer, so it now receives only the compressed bytes.
    buffer.write(deflatedBuffer, deflatedBuffer.size)
  }

  override fun close() {
    deflaterSink.close()
  }
}
