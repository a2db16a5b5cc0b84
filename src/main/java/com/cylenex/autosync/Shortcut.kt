/*
 * Handles a launcher shortcut and closes at once. For the shortcutSyncNow action, it starts a
 * manual sync unless one is already pending, cancelling or running, then shows a long toast saying
 * which of the two happened. Any other action is only logged.
 */
package com.cylenex.autosync

import android.widget.Toast
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncState
import app.compat.AppContext
import app.compat.Logger2

class Shortcut : android.app.Activity() {

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent.action
        Logger2.info("Shortcut: action={}", action)

        if (action == "shortcutSyncNow") {
            val state = SyncState.getInstance()
            // All three states count as busy, so a shortcut tapped during any of them shows the
            // busy message and starts nothing.
            val resId = if (state.isPending || state.isCancelling || state.isRunning) {
                R.string.syncBusyMessage
            } else {
                SyncService.startSync(SyncMode.MANUAL_SYNC, 999)
                R.string.syncStartedMessage
            }
            Toast.makeText(this, AppContext.get().getString(resId), Toast.LENGTH_LONG).show()
        }

        // finish() runs for every action, so the activity closes straight after creation.
        finish()
    }
}
