package app.compat

import com.cylenex.autosync.sync.SyncState

/**
 * Registers itself in syncState.listeners on construction; call detach() when finished, which
 * removes it and posts one last state.
 */
class TransferProgress(private val syncState: SyncState, val isUpload: Boolean, val path: String, val total: Long) {
    var progress: Long = 0
        set(p) {
            field = p
            // A negative lastNotified means nothing has been reported yet, so the first update
            // always posts.
            if (lastNotified < 0) {
                lastNotified = p
                syncState.postState()
            } else if (total > 0 && (p - lastNotified) * 100 / total > 1) {
                // Only report again once progress moved more than 1% since the previous report
                lastNotified = p
                syncState.postState()
            }
        }

    private var lastNotified: Long = -1

    init {
        syncState.listeners.add(this)
    }

    fun detach() {
        syncState.listeners.remove(this)
        syncState.postState()
    }

    // The calls above in the forms the sync classes use
    fun updateProgress(bytes: Long) { progress = bytes }
    fun report(bytes: Long) { progress = bytes }
    fun finish() = detach()
    fun close() = detach()
}
