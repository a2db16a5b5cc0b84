package app.compat

import java.io.Closeable
import java.io.IOException
import java.util.Random
import okhttp3.internal.ws.WebSocketProtocol
import okio.Buffer
import okio.BufferedSink
import okio.ByteString

class WebSocketWriter internal constructor(
  private val isClient: Boolean,
  private val sink: BufferedSink,
  /** Masks client writes to randomize the data on the wire. */
  private val random: Random,
  private val compressionEnabled: Boolean,
  private val noContextTakeover: Boolean,
  private val minimumDeflateSize: Long
) : Closeable {

  /** Holds message data before it is framed and copied to the sink. */
  private val messageBuffer = Buffer()
  private var deflater: MessageDeflater? = null
  private var closed = false
  private val sinkBuffer: Buffer = sink.buffer
  /**
   * Only clients mask frames, so key and cursor exist only when isClient; both are reused for
   * every frame.
   */
  private val maskKey: ByteArray? = when {
    isClient -> ByteArray(4)
    else -> null
  }
  private val maskCursor: Buffer.UnsafeCursor? = when {
    isClient -> Buffer.UnsafeCursor()
    else -> null
  }

  /**
   * Send a ping with the supplied [payload].
   * @throws [IllegalArgumentException] if the payload is greater than 125 bytes.
   */
  @Throws(IOException::class)
  fun writePing(payload: ByteString) {
    writeControlFrame(0x9, payload)
  }

  /**
   * Send a pong with the supplied [payload].
   * @throws [IllegalArgumentException] if the payload is greater than 125 bytes.
   */
  @Throws(IOException::class)
  fun writePong(payload: ByteString) {
    writeControlFrame(0xA, payload)
  }

  /**
   * Send a close frame with optional code and reason.
   * @param code Status code or `0`.
   * @param reason Reason for shutting down or `null`.
   */
  @Throws(IOException::class)
  fun writeClose(code: Int, reason: ByteString?) {
    var payload = ByteString.EMPTY
    // With code 0 and no reason, the close payload stays empty.
    if (code != 0 || reason != null) {
      if (code != 0) {
        WebSocketProtocol.validateCloseCode(code)
      }
      val buffer = Buffer().apply {
        writeShort(code)
        if (reason != null) {
          write(reason)
        }
      }
      payload = buffer.readByteString()
    }

    // closed is set even when the write throws, so every later write fails with IOException.
    try {
      writeControlFrame(0x8, payload)
    } finally {
      closed = true
    }
  }

  @Throws(IOException::class)
  private fun writeControlFrame(opcode: Int, payload: ByteString) {
    if (closed) throw IOException("closed")

    val length = payload.size
    // Control frame payloads must fit the 7-bit length field, so extended lengths are never used
    // here.
    require(length <= 125L) { "Payload size must be less than or equal to 125" }

    // 0x80 sets FIN, because control frames are never fragmented.
    sinkBuffer.writeByte(opcode or 0x80)
    if (isClient) {
      // 0x80 in the length byte marks the payload as masked, which client frames require.
      sinkBuffer.writeByte(length or 0x80)
      random.nextBytes(maskKey!!)
      sinkBuffer.write(maskKey)
      if (length > 0) {
        // The payload is masked in place inside sinkBuffer, starting where it was written.
        val payloadStart = sinkBuffer.size
        sinkBuffer.write(payload)
        sinkBuffer.readAndWriteUnsafe(maskCursor!!)
        maskCursor.seek(payloadStart)
        WebSocketProtocol.toggleMask(maskCursor, maskKey)
        maskCursor.close()
      }
    } else {
      sinkBuffer.writeByte(length.toInt())
      sinkBuffer.write(payload)
    }
    // Control frames are flushed at once rather than left buffered.
    sink.flush()
  }

  /**
   * Writes a full message frame.
   */
  @Throws(IOException::class)
  fun writeMessageFrame(opcode: Int, data: ByteString) {
    if (closed) throw IOException("closed")

    // messageBuffer is fully drained by the final write, so it holds only this message.
    messageBuffer.write(data)

    var b0 = opcode or 0x80
    // Messages below minimumDeflateSize go uncompressed; 0x40 sets RSV1 to mark compressed frames.
    if (compressionEnabled && data.size >= minimumDeflateSize) {
      val deflater = deflater ?: MessageDeflater(noContextTakeover).also { this.deflater = it }
      deflater.compress(messageBuffer)
      b0 = b0 or 0x40
    }

    // Length is read after compression, so the header describes the bytes actually sent.
    val length = messageBuffer.size
    sinkBuffer.writeByte(b0)

    val maskBit = if (this.isClient) 0x80 else 0
    // Up to 125 fits the length byte, up to 65535 uses 126 plus 16 bits, and larger uses 127 plus
    // 64 bits; 300 bytes writes 0x7e then 0x012c.
    when {
      length <= 125L -> sinkBuffer.writeByte(maskBit or length.toInt())
      length <= 0xffffL -> {
        sinkBuffer.writeByte(maskBit or 0x7e)
        sinkBuffer.writeShort(length.toInt())
      }
      else -> {
        sinkBuffer.writeByte(maskBit or 0x7f)
        sinkBuffer.writeLong(length)
      }
    }

    if (this.isClient) {
      random.nextBytes(maskKey!!)
      sinkBuffer.write(maskKey)

      if (length > 0) {
        messageBuffer.readAndWriteUnsafe(maskCursor!!)
        // Masking starts at offset 0 and covers the whole buffered message before it is copied
        // out.
        maskCursor.seek(0L)
        WebSocketProtocol.toggleMask(maskCursor, maskKey)
        maskCursor.close()
      }
    }

    sinkBuffer.write(messageBuffer, length)
    // emit pushes bytes to the underlying sink without the stronger flush used for control frames.
    sink.emit()
  }

  /**
   * Releases only the deflater; the sink stays open and closed stays false.
   */
  override fun close() {
    deflater?.close()
  }
}
