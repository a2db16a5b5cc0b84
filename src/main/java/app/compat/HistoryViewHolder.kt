/*
 * Binds one sync history event to a list row, or shows a placeholder text when the event is null.
 * The numeric event type picks the colors, which path is shown, an optional replacement title and
 * whether tapping the row opens the local file. After that, bind fills the footer with a type
 * label from typeLabel and the value view with a formatted timestamp. It prefixes the title with
 * the account when several accounts exist and appends the file size to the path. create inflates
 * the binding, and openFile in the companion launches a viewer for clickable rows.
 */
package app.compat

import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.cylenex.autosync.R
import com.cylenex.autosync.util.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows are created through create and reused by the RecyclerView, so bind runs many times on the
 * same views with different events.
 */
class HistoryViewHolder(
    private val colors: ThemeColors,
    private val binding: DetailBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(hh: SyncEvent?) {
        // A null event clears the listener and the texts, then shows the empty-history string as
        // the title.
        if (hh == null) {
            itemView.setOnClickListener(null)
            itemView.isClickable = false
            binding.root.setBackgroundColor(colors.backgroundColor)
            binding.titleView.setVisibility(View.VISIBLE)
            binding.footerView.text = null
            binding.valueView.text = null
            binding.subtitleView.text = null
            binding.titleView.setText(R.string.history_item_empty)
            return
        }

        val view = this.itemView
        val context = view.context
        // The event message is the default title, which some type branches replace with a fixed
        // string.
        var title = hh.message
        var path: String? = null
        var textColor: Int = colors.textColor
        var backgroundColor: Int = colors.backgroundColor
        // Left unassigned on purpose, because every branch of the when below sets it and Kotlin
        // checks that it is definitely assigned.
        var footerColor: Int
        var clickable = false
        // Bold is the default, and only the fallback branch switches to normal weight.
        var typefaceStyle = Typeface.BOLD

        // The event type code decides the colors, the shown path and whether the item opens the local file
        when (hh.type) {
            101 -> {
                // Plain warnings prefer the local path and fall back to the remote one when it is
                // null.
                path = hh.localPath ?: hh.remotePath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
            }
            102 -> {
                path = hh.localPath ?: hh.remotePath
                footerColor = colors.errorColor
                backgroundColor = colors.errorBackgroundColor
            }
            // Downloads are clickable, but openFile reads localPath, so a tap does nothing when
            // only the remote path is known.
            501 -> {
                path = hh.remotePath
                footerColor = colors.downloadColor
                clickable = true
            }
            502 -> {
                path = hh.remotePath
                footerColor = colors.errorColor
                backgroundColor = colors.errorBackgroundColor
            }
            601 -> {
                path = hh.remotePath
                footerColor = colors.deleteColor
            }
            602 -> {
                path = hh.localPath
                footerColor = colors.deleteColor
            }
            701 -> {
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
            }
            // Both upload codes share styling and are clickable so the uploaded local file can be
            // opened.
            401, 402 -> {
                path = hh.localPath
                footerColor = colors.uploadColor
                clickable = true
            }
            403 -> {
                path = hh.localPath
                footerColor = colors.errorColor
                backgroundColor = colors.errorBackgroundColor
            }
            712 -> {
                path = hh.localPath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                title = context.getString(R.string.history_item_details_file_too_large)
                clickable = true
            }
            713 -> {
                path = hh.localPath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                title = context.getString(R.string.history_item_details_exclude_pattern_matched)
                clickable = true
            }
            714 -> {
                path = hh.localPath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                title = context.getString(R.string.history_item_details_hidden_file)
            }
            732 -> {
                path = hh.remotePath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                title = context.getString(R.string.history_item_details_file_too_large)
            }
            733 -> {
                path = hh.remotePath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                title = context.getString(R.string.history_item_details_exclude_pattern_matched)
            }
            734 -> {
                path = hh.remotePath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                // Unlike the other skip codes, 734 keeps an existing message and uses the fixed
                // string only when the message is null.
                title = if (title == null) context.getString(R.string.history_item_details_google_docs) else title
            }
            735 -> {
                path = hh.remotePath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                title = context.getString(R.string.history_item_details_skipped)
            }
            736 -> {
                path = hh.remotePath
                footerColor = colors.warningColor
                backgroundColor = colors.warningBackgroundColor
                title = context.getString(R.string.history_item_details_hidden_file)
            }
            else -> {
                // Codes not listed above, such as 100, 201 or 301, get muted text, the default
                // footer color and a normal typeface.
                path = hh.localPath ?: hh.remotePath
                textColor = colors.otherTextColor
                footerColor = colors.defaultColor
                backgroundColor = colors.otherBackgroundColor
                typefaceStyle = Typeface.NORMAL
            }
        }

        view.isClickable = clickable
        if (clickable) {
            // The listener is attached only for clickable types, and the event is captured in the
            // lambda.
            view.setOnClickListener { v: View -> openFile(hh, v) }
        }

        // A ripple background is used only when the row is clickable and keeps the plain
        // background. For example, 501 keeps the default background and gets the ripple, while 712
        // has the warning background and stays a flat color even though it is clickable.
        if (clickable && backgroundColor == colors.backgroundColor) {
            val outValue = TypedValue()
            view.getContext()
                .getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            binding.root.setBackgroundResource(outValue.resourceId)
        } else {
            binding.root.setBackgroundColor(backgroundColor)
        }

        binding.footerView.setTextColor(footerColor)
        binding.footerView.setTypeface(Typeface.defaultFromStyle(typefaceStyle))
        // The footer label comes from a separate table in typeLabel, which does not list every
        // code that bind styles.
        binding.footerView.text = typeLabel(hh)

        binding.valueView.setTextColor(textColor)
        // The value line shows the event time, not a size or count.
        binding.valueView.text = formatTimestamp(hh)

        // The account prefix is added only with more than one account and only when both account
        // name and id are non-null.
        if (CloudAccount.getAccountCount() > 1 && hh.remoteAccountName != null && hh.remoteAccountId != null) {
            val accountIdentification = "${hh.remoteAccountName} ${hh.remoteAccountId}"
            // With no title, the account text becomes the title only if a path will also be shown,
            // so a row never shows just the account.
            if (title == null) {
                if (path != null)
                    title = accountIdentification
            } else {
                // This builds two lines, the account and then the original title; trimIndent drops
                // the blank first and last lines and the common indentation.
                title = """
                    $accountIdentification
                    $title
                    """.trimIndent()
            }
        }

        if (title != null) {
            binding.titleView.setVisibility(View.VISIBLE)
            binding.titleView.text = title
            binding.titleView.setTextColor(textColor)
        } else {
            // GONE rather than INVISIBLE lets the row shrink when there is no title.
            binding.titleView.setVisibility(View.GONE)
        }

        if (path != null) {
            // The size is appended only for positive sizes, so a zero or negative fileSize leaves
            // the path unchanged.
            if (hh.fileSize > 0) {
                path += String.format(" (%s)", formatSize(hh))
            }

            binding.subtitleView.text = path
            binding.subtitleView.setTextColor(textColor)
            binding.subtitleView.setVisibility(View.VISIBLE)
        } else {
            binding.subtitleView.setVisibility(View.GONE)
        }

        binding.executePendingBindings()
    }

    private fun formatSize(hh: SyncEvent): String {
        return Utils.formatSize(hh.fileSize)
    }

    private fun formatTimestamp(hh: SyncEvent): String {
        // A new formatter per call sidesteps SimpleDateFormat not being thread-safe. Locale.US
        // keeps ASCII digits, and the timestamp is read as epoch milliseconds in the device time
        // zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return formatter.format(Date(hh.timestamp))
    }

    private fun typeLabel(hh: SyncEvent): String {
        // Labels are resolved with the application context from AppContext, not the row's context.
        val context = AppContext.context
        return when (hh.type) {
            // Unlisted codes get the unknown label; for example 735 is styled in bind but has no
            // entry here, and 303 and 304 share one label.
            100 -> context.getString(R.string.history_item_type_info)
            101 -> context.getString(R.string.history_item_type_warning)
            102 -> context.getString(R.string.history_item_type_error)
            201 -> context.getString(R.string.history_item_type_autosync_starts)
            202 -> context.getString(R.string.history_item_type_manual_sync_start)
            204 -> context.getString(R.string.history_item_type_instant_upload_start)
            301 -> context.getString(R.string.history_item_type_sync_finish)
            302 -> context.getString(R.string.history_item_type_sync_cancel)
            303 -> context.getString(R.string.history_item_type_sync_interrupted)
            304 -> context.getString(R.string.history_item_type_sync_interrupted)
            401 -> context.getString(R.string.history_item_type_upload)
            402 -> context.getString(R.string.history_item_type_instant_upload)
            403 -> context.getString(R.string.history_item_type_upload_failed)
            501 -> context.getString(R.string.history_item_type_download)
            502 -> context.getString(R.string.history_item_type_download_failed)
            // The remote-delete label is a template filled with the account type, or "???" when it
            // is null.
            601 -> TextTemplate.from(context, R.string.history_item_type_remote_delete)
                .put("cloud_name", hh.remoteAccountType ?: "???")
                .build()
                .toString()
            602 -> context.getString(R.string.history_item_type_local_delete)
            701 -> context.getString(R.string.history_item_type_sync_skipped)
            712 -> context.getString(R.string.history_item_type_upload_skipped_file_too_large)
            713 -> context.getString(R.string.history_item_type_upload_skipped_exclude_pattern_matched)
            714 -> context.getString(R.string.history_item_type_upload_skipped_hidden_file)
            732 -> context.getString(R.string.history_item_type_download_skipped_file_too_large)
            733 -> context.getString(R.string.history_item_type_download_skipped_exclude_pattern_matched)
            734 -> context.getString(R.string.history_item_type_download_skipped_google_docs)
            736 -> context.getString(R.string.history_item_type_download_skipped_hidden_file)
            else -> context.getString(R.string.history_item_type_unknown)
        }
    }

    companion object {

        /**
         * Opens the event's local file in an external viewer. It returns without feedback when no
         * activity is found, there is no local path, the file is unreadable or not a regular file,
         * or the extension or MIME type cannot be found.
         */
        private fun openFile(hh: SyncEvent, v: View) {
            val activity = Utils.findActivity(v) ?: return
            val path = hh.localPath ?: return

            val file = File(path)
            if (!file.canRead() || !file.isFile()) {
                return
            }

            val filename = file.name
            val i: Int = filename.lastIndexOf(".")
            // Needs a dot that is neither first nor last: ".bashrc" gives i = 0 and "photo." gives
            // i = length - 1, so both are rejected, while "a.JPG" yields "jpg".
            if (i <= 0 || i >= filename.length - 1) {
                return
            }
            val ext = filename.substring(i + 1).lowercase(Locale.getDefault())
            val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(ext) ?: return

            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared for the app.
            val uri = FileProvider.getUriForFile(
                activity, activity.packageName + ".fileprovider",
                file
            )
            // The read grant lets the receiving app read the content URI, and NO_HISTORY keeps the
            // viewer out of the back stack.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, mimeType)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            // Start failures, such as no app handling the MIME type, are only logged at debug
            // level.
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                Logger2.debug("Can't open this file {}",
                    file.absolutePath, e)
            }
        }

        /**
         * Inflates the row without attaching it to parent, since the RecyclerView attaches item
         * views itself.
         */
        fun create(colors: ThemeColors, parent: ViewGroup): HistoryViewHolder {
            val inflater = LayoutInflater.from(parent.getContext())
            return HistoryViewHolder(colors, DetailBinding.inflate(inflater, parent, false))
        }
    }
}
