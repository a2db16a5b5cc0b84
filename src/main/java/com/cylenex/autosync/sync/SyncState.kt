package com.cylenex.autosync.sync

import android.content.SharedPreferences
import androidx.core.content.edit
import app.compat.AppContext
import app.compat.SyncManager
import com.cylenex.autosync.sync.remote.UserCancelException
import com.cylenex.autosync.syncevent.SyncEventDb
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * The sync's state, shared by the service, the scheduler and the screens. postState() saves the
 * fields that outlive the process and posts the state on the event bus, and a StateEvent whenever
 * a sync starts or stops.
 */
class SyncState private constructor() {
    /**
     * Looked up on every access; mode 0 is private to the app.
     */
    private val store: SharedPreferences get() = AppContext.get().getSharedPreferences("syncstate", 0)

    /** Posted when a sync starts or stops. */
    class StateEvent(val isRunning: Boolean)

    /**
     * Restored from the last postState(), so a new process starts with the saved value.
     */
    var isRunning = store.getBoolean("running", false)
    var running: Boolean
        /**
         * A second name for isRunning under its own JVM name; both read and write the same field.
         */
        @JvmName("runningValue") get() = isRunning
        @JvmName("runningValue") set(value) { isRunning = value }
    /**
     * Not saved: these start false in every new process.
     */
    var isPending = false
    var cancelling = false
    val isCancelling: Boolean get() = cancelling
    var isCompleted = false
    var isConnected = false
    var seen = false
    var warned3G = false
    var syncMode: SyncMode? = null

    var startTime = store.getLong("startTime", 0L)
    /** End of the last sync: 0 while one runs, negative when none has run yet. */
    var endTime = store.getLong("endTime", -1L)
    /** When the next scheduled sync runs; 0 when none is scheduled. */
    var lastRunTime = store.getLong("lastRunTime", 0L)
    /** 0 no changes, 1 cancelled, 2 error, 3 changes synchronized. */
    var status = store.getInt("status", 0)
    var lastSyncCount = store.getInt("lastSyncCount", 0)
    var lastFullSyncStatus = store.getInt("lastFullSyncStatus", 0)
    var lastFullSyncStartTime = store.getLong("lastFullSyncStartTime", 0L)
    var lastFullSyncEndTime = store.getLong("lastFullSyncEndTime", 0L)

    var localPath: String? = null
    var remotePath: String? = null
    var downloadFiles = 0
    var uploadFiles = 0
    var localDeletedFiles = 0
    var remoteDeletedFiles = 0
    var downloadQueue = 0
    var sessionTime = 0L
    var uploadStartTime = 0L
    var lastUploadTime = 0L
    var uploadSizeThisRound = 0L
    var downloadSizeThisRound = 0L

    /** Running transfers (TransferProgress), added and removed by parallel transfers: a list that locks itself, so readers synchronize on it. */
    val transfers: MutableList<Any> = Collections.synchronizedList(ArrayList())
    /**
     * The same list as transfers, under a second name.
     */
    val listeners: MutableList<Any> get() = transfers

    /** Local files waiting for an instant upload. */
    val instantUploadQueue: MutableSet<String> = LinkedHashSet()

    private var appInForeground = false
    /**
     * The running flag last posted as a StateEvent. It starts from the saved value, so the first
     * postState() posts an event only on a real change.
     */
    private var postedRunning = isRunning

    fun isAppInForeground() = appInForeground

    fun setAppInForeground(inForeground: Boolean) {
        appInForeground = inForeground
    }

    fun isSyncing() = isRunning || isPending

    fun isCancelRequested() = cancelling

    fun requestCancel() {
        // A request with nothing running or pending is ignored.
        if (isSyncing()) cancelling = true
    }

    fun cancel() {
        requestCancel()
        postState()
    }

    fun getLastSyncTime() = lastFullSyncEndTime

    /** Failed attempts since the last successful full sync. */
    fun getFailureCount() = lastSyncCount

    /**
     * Days left of the free trial: its length (from the config server, SyncManager) counted from
     * the first start. Paid editions have no end.
     */
    fun getRemainingDays(): Int {
        if (AppContext.app().isLicensed()) return Int.MAX_VALUE
        val installedAt = SyncSettings.getInstance().firstInstalledAt
        val trialDays = SyncManager.freeTrialDaysLeft
        if (installedAt <= 0) return trialDays
        // Example: a 14-day trial installed 3.6 days ago gives 14 - 3 = 11, as toDays truncates.
        // Not clamped: it goes below 0 after the trial.
        return trialDays - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installedAt).toInt()
    }

    /**
     * Called by the engine between steps: stops the sync (UserCancelException) once the user asked
     * to cancel, or when an autosync's battery and network conditions no longer hold.
     */
    fun checkConditions(eventDb: SyncEventDb) {
        // Cancel is checked first, so a user cancel carries the default message.
        if (isCancelRequested()) throw UserCancelException()
        // Only scheduled syncs stop on conditions; manual and instant-upload syncs go on.
        if (syncMode == SyncMode.NORMAL_SYNC && !SyncConditions.canSyncAnyFolderPair()) {
            val message = SyncConditions.getStatusMessage()
            // Logged before the throw, so the event log shows why the sync stopped.
            eventDb.logInfo(message)
            throw UserCancelException(message)
        }
    }

    fun pruneInstantUploadQueue() {
        // The set does not lock itself; every access holds its monitor, as here.
        synchronized(instantUploadQueue) { instantUploadQueue.removeAll { !File(it).exists() } }
    }

    fun hasInstantUploadQueue() = synchronized(instantUploadQueue) { instantUploadQueue.isNotEmpty() }

    /** Re-sends the state so that the screens show it again. */
    fun refresh() = postState()

    fun notifyStateChanged() = postState()

    fun postState() {
        // Cleared once nothing runs, so an old request can't stop the next sync.
        if (!isRunning && !isPending) cancelling = false
        // edit {} applies without waiting for the disk write.
        store.edit {
            putBoolean("running", isRunning)
            putLong("startTime", startTime)
            putLong("endTime", endTime)
            putLong("lastRunTime", lastRunTime)
            putInt("status", status)
            putInt("lastSyncCount", lastSyncCount)
            putInt("lastFullSyncStatus", lastFullSyncStatus)
            putLong("lastFullSyncStartTime", lastFullSyncStartTime)
            putLong("lastFullSyncEndTime", lastFullSyncEndTime)
        }
        val bus = EventBus.getDefault()
        // The instance itself is the event: subscribers to SyncState get every call.
        bus.post(this)
        // StateEvent only when isSyncing() changes. Pending then running keeps it true, so no
        // event is posted between the two.
        if (postedRunning != isSyncing()) {
            postedRunning = isSyncing()
            bus.post(StateEvent(postedRunning))
        }
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance: SyncState by lazy { SyncState() }
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun get() = instance
    }
}
