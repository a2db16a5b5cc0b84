/*
 * Callback interface for incoming HTTP/2 frames: data chunks, request headers, response headers
 * and stream resets, each tagged with its stream id. NO_OP is a shared listener that discards data
 * and accepts everything.
 */
package app.compat

import okhttp3.internal.http2.ErrorCode
import okio.BufferedSource as BufferSource

interface Http2FrameListener {
    fun onData(streamId: Int, source: BufferSource, byteCount: Int, inFinished: Boolean): Boolean

    fun onHeaders(streamId: Int, requestHeaders: List<*>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean

    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    companion object {
        /** Listener that skips incoming data and accepts all headers.  */
        @JvmField
        val NO_OP: Http2FrameListener = NoOpFrameListener()

        private class NoOpFrameListener : Http2FrameListener {
            override fun onData(
                streamId: Int,
                source: BufferSource,
                byteCount: Int,
                inFinished: Boolean
            ): Boolean {
                // The listener must consume exactly byteCount bytes so the source stays positioned
                // at the next frame; returning true accepts the chunk.
                source.skip(byteCount.toLong())
                return true
            }

            override fun onHeaders(streamId: Int, requestHeaders: List<*>): Boolean {
                return true
            }

            override fun onResponseHeaders(
                streamId: Int,
                responseHeaders: List<*>,
                inFinished: Boolean
            ): Boolean {
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: ErrorCode) { /* No-op. */
            }
        }
    }
}
