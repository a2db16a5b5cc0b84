package app.compat

import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

/** Output stream of a SAF document: writes go straight through; a failing close names the document. */
class WrappedOutputStream(private val path: String, out: OutputStream) : FilterOutputStream(out) {
    /**
     * FilterOutputStream's own array write goes byte by byte. This passes the whole range in one
     * call.
     */
    override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)

    override fun close() = try {
        super.close()
    } catch (e: IOException) {
        // The original exception stays attached as the cause.
        throw IOException("Can't close $path", e)
    }
}
