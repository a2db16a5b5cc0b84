/*
 * Wraps an InputStream, counts the bytes read and reports the running total to the listener after
 * every read call, including calls that return no data. UserCancelException passes through
 * unchanged, and any other IOException is rethrown wrapped in ProgressIOException.
 */
package com.cylenex.autosync.progress

import com.cylenex.autosync.sync.remote.UserCancelException
import java.io.IOException
import java.io.InputStream
import app.compat.ProgressListener
import app.compat.nz1

class ProgressInputStream(
  private val source: InputStream,
  private val progressListener: ProgressListener,
) : InputStream() {

  private var bytesRead: Long = 0

  /**
   * Closing only closes the source and sends no progress report.
   */
  override fun close() {
    source.close()
  }

  override fun read(): Int {
    return try {
      source.read().also {
        // -1 marks the end of the stream and adds nothing to the count
        if (it >= 0) {
          ++bytesRead
        }
        // Runs even at end of stream, so the listener sees the unchanged total once more.
        progressListener.onProgress(bytesRead)
      }
    } catch (e: UserCancelException) {
      throw e
    } catch (e: IOException) {
      throw ProgressIOException(e)
    }
  }

  override fun read(buffer: ByteArray): Int {
    // Delegates so that counting and error wrapping happen in one place.
    return read(buffer, 0, buffer.size)
  }

  override fun read(buffer: ByteArray, offset: Int, count: Int): Int {
    return try {
      source.read(buffer, offset, count).also {
        // A result of 0 or -1 leaves the count alone. Example: after 1000 bytes, a read returning
        // 512 reports 1512.
        if (it > 0) {
          bytesRead += it
        }
        progressListener.onProgress(bytesRead)
      }
    } catch (e: UserCancelException) {
      // This type is caught before IOException so it is rethrown as is, not wrapped.
      throw e
    } catch (e: IOException) {
      throw ProgressIOException(e)
    }
  }

  @nz1
  class ProgressIOException : IOException {
    constructor(cause: IOException) : super(cause)
  }
}
