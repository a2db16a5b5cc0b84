package app.compat

import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.UserCancelException

/** Passes transfer progress on, offset by [start], and stops the transfer when the user cancels the sync. */
class ProgressReporter(val isDownload: Boolean, private val start: Long, val total: Long, private val listener: TransferListener) {
    @Throws(UserCancelException::class)
    fun report(bytes: Long) {
        // Throwing here aborts the transfer that calls report, so a cancel takes effect at its
        // next report.
        if (SyncState.getInstance().isCancelRequested()) throw UserCancelException()
        // For example, start 1000 and bytes 250 reports 1250.
        listener.onProgress(start + bytes)
    }
}
