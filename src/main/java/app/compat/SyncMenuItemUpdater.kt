package app.compat

import android.view.MenuItem
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncState

/** Shows the menu's sync item as "Sync now" or, while a sync runs, as "Stop". */
object SyncMenuItemUpdater {
    fun update(item: MenuItem?) {
        item ?: return
        // The title is set once per call from the current state, so callers must call again when a
        // sync starts or stops.
        val syncing = SyncState.getInstance().isSyncing()
        item.setTitle(if (syncing) R.string.menu_stop_sync else R.string.menu_sync_now)
    }
}
