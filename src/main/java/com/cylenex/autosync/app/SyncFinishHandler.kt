package com.cylenex.autosync.app

import android.app.NotificationManager
import android.content.Context
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import app.compat.AnalyticsTracker
import app.compat.Logger2

class SyncFinishHandler(private val context: Context) {

    private val syncState = SyncState.getInstance()
    /**
     * Snapshot taken at construction, so changeCount only covers changes made after this handler
     * was created. For example, 10 counted here and 14 at finish gives 4.
     */
    private val initialChangeCount =
        syncState.downloadFiles + syncState.uploadFiles +
                syncState.localDeletedFiles + syncState.remoteDeletedFiles

    @Synchronized
    fun onSyncFinished() {
        Logger2.debug("Sync finished in {} seconds", (syncState.endTime - syncState.startTime) / 1000)
        val changeCount = syncState.downloadFiles + syncState.uploadFiles +
                syncState.localDeletedFiles + syncState.remoteDeletedFiles - initialChangeCount
        Logger2.debug("{} change(s) detected and synced", changeCount)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancelled before the stop check, so notification 203 is removed even when syncing is
        // stopped.
        manager.cancel(203)

        if (SyncApp.isSyncStopped()) {
            // don't notify user about errors or changes
            return
        }

        val s = SyncSettings.getInstance()
        val status = syncState.status
        // An error notification needs the current status to equal lastFullSyncStatus and to be 2
        // (error). It wins over the change notification, so at most one is sent.
        if (status == syncState.lastFullSyncStatus &&
            status == 2 && s.isNotifyAboutSyncErrors) {
            AnalyticsTracker.notifySyncErrors()

        } else if (changeCount > 0 && s.isNotifyAboutChanges) {
            AnalyticsTracker.notifyChanges()
        }
    }
}
