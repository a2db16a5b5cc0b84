/*
 * Handles push messages by reading their "action" data entry, either restarting monitoring and
 * service checks or starting a manual sync. New push tokens are stored in AppConfig, followed by a
 * config refresh.
 */
package com.cylenex.autosync.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncState
import app.compat.Logger2

class FirebaseMessageService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        Logger2.e("FirebaseMessageService.onMessageReceived: {}", data)
        // Messages without an "action" entry, and actions matching neither branch below, are
        // ignored.
        val action = data["action"] ?: return
        when (action) {
            "check_services" -> {
                MonitoringService.start()
                SyncScheduler.checkServices()
            }

            "sync" -> {
                val state = SyncState.instance
                // A new sync starts only when none is running or being cancelled, so repeated
                // "sync" pushes do not stack syncs.
                if (state.cancelling.not() && state.isRunning.not()) {
                    SyncService.startSync(SyncMode.MANUAL_SYNC, 999)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger2.e("FirebaseMessageService.onNewToken: {}", token)
        // The token is stored before the refresh so that the refresh sees the new value.
        AppConfig.clientToken = token
        AppConfig.refreshConfig()
    }
}
