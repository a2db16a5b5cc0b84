/*
 * Builds one transfer row as a FrameLayout that inflates its layout into itself and attaches it at
 * once. setTransferProgress turns a TransferProgress into a ProgressItem that holds the file name,
 * a direction-and-size line and a whole percent. It hands that item to the binding and applies it
 * at once instead of waiting for the next frame.
 */
package app.compat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.cylenex.autosync.R
import java.io.File

/** One row of the status page's transfer list: file name, direction and size, and a progress bar. */
class ProgressModel(context: Context, parent: ViewGroup) : FrameLayout(context) {
    class ProgressItem(val title: String, val subtitle: String, val progress: Int)

    private val binding: ItemProgressBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.transfer_view, this, true)

    fun setTransferProgress(transfer: TransferProgress) {
        /**
         * Multiplies before dividing so the Long math keeps its precision: 250 of 1000 bytes gives
         * 25000 / 1000 = 25. A total of 0 or less gives 0 instead of dividing by zero.
         */
        val percent = if (transfer.total > 0) (transfer.progress * 100 / transfer.total).toInt() else 0
        val direction = context.getString(if (transfer.isUpload) R.string.label_uploading else R.string.label_downloading)
        val size = android.text.format.Formatter.formatShortFileSize(context, transfer.total)
        /**
         * Shows only the last path segment, so "/a/b/photo.jpg" shows as "photo.jpg".
         */
        binding.setItem(ProgressItem(File(transfer.path).name, "$direction · $size", percent))
        binding.executePendingBindings()
    }
}
