package app.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncScheduler

/** Network changes, while the monitoring service runs: the sync and instant-upload schedules are checked again. */
class ConnectivityReceiver : BroadcastReceiver() {
    /** Set by the service variant that may read the Wi-Fi name; the name is then logged with each change. */
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        // Makes sure the app is set up before the schedules are touched.
        SyncApp.ensureInitialized(context)
        // CONNECTIVITY_ACTION is deprecated, hence the suppression; every other action is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return
        // Uses the stored service context, not the receiver's, and only when one was set.
        this.context?.let { Logger2.debug("ConnectivityReceiver: Wi-Fi {}", WifiSsid.currentSsid(it)) }
        SyncScheduler.postUpdateSchedule()
        SyncScheduler.postUpdateInstantUploads()
    }
}
