/*
 * Passes every write, flush, timeout and close straight to the wrapped okio Sink; subclasses
 * override members to intercept. toString shows the subclass name and the delegate.
 */
package app.compat

import okio.Buffer
import okio.Sink
import okio.Timeout

abstract class ForwardingSink(private val delegate: Sink) : Sink {
    override fun write(source: Buffer, byteCount: Long) = delegate.write(source, byteCount)
    override fun flush() = delegate.flush()
    override fun timeout(): Timeout = delegate.timeout()
    override fun close() = delegate.close()
    override fun toString(): String = "${javaClass.simpleName}($delegate)"
}
