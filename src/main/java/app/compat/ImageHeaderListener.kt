/*
 * Passes each decoded image header on to callback, which must be assigned before decoding starts,
 * or the lateinit access throws.
 */
package app.compat

import android.graphics.ImageDecoder
import android.graphics.ImageDecoder.ImageInfo
import android.graphics.ImageDecoder.OnHeaderDecodedListener
import android.graphics.ImageDecoder.Source

internal class ImageHeaderListener : OnHeaderDecodedListener {
  lateinit var callback: (decoder: ImageDecoder, info: ImageInfo, source: Source) -> Unit

  override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageInfo, source: Source) =
    callback(decoder, info, source)
}
