/*
 * Carries out the action stored by the plugin setting. On the fire-setting broadcast it reads the
 * action index from the bundle and starts a manual sync (0), or turns auto-sync on (1) or off (2).
 * Any other action, a missing bundle or any other index does nothing.
 */
package com.cylenex.syncapp.locale

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.Utils
import app.compat.Logger

class FireReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Runs before the action check, so even ignored broadcasts initialize the app.
    SyncApp.ensureInitialized(context)
    if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING" != intent.action) {
      return
    }
    val bundle: Bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE") ?: return
    // An absent key reads as -1, which matches no branch.
    when (bundle.getInt("com.cylenex.dropsync.locale.INTENT_EXTRA_DROPSYNC_ACTION", -1)) {
      0 -> {
        Logger.debug("Tasker Sync Now")
        Utils.logEvent("tasker-sync")
        val syncState = SyncState.getInstance()
        // Unlike the shortcut activity, only a running sync blocks a new one here; a pending or
        // cancelling state does not.
        if (!syncState.isRunning) {
          SyncService.launch(SyncMode.MANUAL_SYNC, 999)
        }
      }
      1 -> {
        Logger.debug("Tasker Enable Autosync")
        Utils.logEvent("tasker-toggle-autosync")
        Utils.logEvent("tasker-enable-autosync")
        SyncConditions.isAutoSyncEnabled = true
        // Both toggles re-check the monitoring service and reschedule after the new auto-sync
        // flag is stored.
        MonitoringService.checkMonitoring()
        SyncScheduler.postUpdateSchedule()
      }
      2 -> {
        Logger.debug("Tasker Disable Autosync")
        Utils.logEvent("tasker-toggle-autosync")
        Utils.logEvent("tasker-disable-autosync")
        SyncConditions.isAutoSyncEnabled = false
        MonitoringService.checkMonitoring()
        SyncScheduler.postUpdateSchedule()
      }
    }
  }
}
