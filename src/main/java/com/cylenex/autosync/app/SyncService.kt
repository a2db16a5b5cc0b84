/*
 * Runs at most one sync at a time on a worker thread, and the running sync shares its progress and
 * result through SyncState. onStartCommand reads the mode, pair ids and sync count from the
 * intent. It starts runSync only when no worker is alive, so overlapping starts share one run.
 * Each account's connection is prepared once, and then every pair gets its record store through
 * openItemDb. A pair either runs a full sync or uploads the queued instant-upload files. After the
 * run, the status code is set, the full-sync times are updated, and the finish handler and the
 * scheduler are told.
 */
package com.cylenex.autosync.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.compat.AppContext
import app.compat.AppStartup
import app.compat.CloudAccount
import app.compat.Logger2
import app.compat.StringTemplate
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncEngine
import com.cylenex.autosync.sync.SyncItemDb
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import kotlin.concurrent.thread

/**
 * Runs a sync in the foreground: every enabled folder pair (or the ones asked for) through
 * SyncEngine, account by account, then records the result in SyncState and the event log.
 */
class SyncService : Service() {
    lateinit var syncState: SyncState
    lateinit var settings: SyncSettings
    lateinit var systemInfo: SystemInfo
    lateinit var prefs: SharedPreferences

    /**
     * Holds the thread of the running sync; it is checked and replaced only while holding the
     * service's lock.
     */
    private var worker: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        AppStartup.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on every start, even one that is dropped below, so each foreground start gets its
        // notification.
        startForeground(203, notification())
        // A missing mode extra means a manual sync; a name that is no SyncMode makes valueOf throw
        // IllegalArgumentException.
        val mode = intent?.getStringExtra(EXTRA_MODE)?.let { SyncMode.valueOf(it) } ?: SyncMode.MANUAL_SYNC
        val pairIds = intent?.getLongArrayExtra(EXTRA_FOLDER_PAIRS)
        // With no intent or no extra the count is 1.
        val syncCount = intent?.getIntExtra(EXTRA_SYNC_COUNT, 1) ?: 1
        synchronized(this) {
            // A start while a sync runs is dropped: the running one already covers it.
            if (worker?.isAlive != true) {
                worker = thread(name = "SyncService") {
                    runSync(mode, pairIds, syncCount)
                    // The service stops itself when its sync ends; START_NOT_STICKY keeps the
                    // system from restarting it after it is killed.
                    stopSelf()
                }
            }
        }
        return START_NOT_STICKY
    }

    private fun notification(): android.app.Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on; the channel is created only when it is missing
        // and is kept afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.notification_syncing), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_sync_now)
            .setContentTitle(getString(R.string.notification_syncing)).setOngoing(true).build()
    }

    /**
     * Adds up the four running counters; runSync compares the sum before and after to tell whether
     * this sync changed anything.
     */
    private fun changeCount() = syncState.downloadFiles + syncState.uploadFiles + syncState.localDeletedFiles + syncState.remoteDeletedFiles

    /** Syncs the pairs; one account's failure is logged and the others still sync, a cancel stops all. */
    fun runSync(mode: SyncMode, pairIds: LongArray?, syncCount: Int) {
        val eventDb = SyncEventDb.getDatabase()
        val finishHandler = SyncFinishHandler(this)
        val changesBefore = changeCount()
        syncState.syncMode = mode
        // -1 counts one more retry; 999 (shortcut, automation, push) rules retries out
        syncState.lastSyncCount = if (syncCount < 0) syncState.lastSyncCount + 1 else syncCount
        syncState.isRunning = true
        syncState.startTime = System.currentTimeMillis()
        syncState.endTime = 0
        syncState.postState()
        eventDb.log(null, when (mode) { SyncMode.NORMAL_SYNC -> 201; SyncMode.MANUAL_SYNC -> 202; SyncMode.INSTANT_UPLOAD_SYNC -> 204 }, null)

        var failed = false
        var cancelled = false
        try {
            // A null id array means all enabled pairs, while an empty array matches none, so
            // nothing syncs.
            val pairs = FolderPair.getPairsWithValidAccount().filter { it.enabled && (pairIds == null || it.id in pairIds) }
            // Grouping by account lets each connection be checked and prepared once for all its
            // pairs.
            for (accountPairs in pairs.groupBy { it.remoteAccountId }.values) {
                // Skips the whole group when its first pair has no account object.
                val account = accountPairs[0].remoteAccount ?: continue
                try {
                    syncAccount(account, accountPairs, mode, eventDb)
                } catch (e: UserCancelException) {
                    throw e
                } catch (e: InterruptedException) {
                    throw e
                } catch (e: Exception) {
                    Logger2.error("Sync with {} failed", account.name, e)
                    eventDb.logError(account, e.localizedMessage ?: e.toString())
                    failed = true
                }
            }
        } catch (e: UserCancelException) {
            cancelled = true
        } catch (e: InterruptedException) {
            cancelled = true
        } catch (e: Exception) {
            Logger2.error("Sync failed", e)
            eventDb.logError(e.localizedMessage ?: e.toString())
            failed = true
        }
        // A cancel request noticed only after the last pair still counts as cancelled.
        cancelled = cancelled || syncState.isCancelRequested()

        // Cancel outranks failure, and failure outranks changes. For example, one failed account
        // plus five new downloads gives 2, while no error and no new changes gives 0.
        syncState.status = when {
            cancelled -> 1
            failed -> 2
            changeCount() > changesBefore -> 3
            else -> 0
        }
        syncState.localPath = null
        syncState.remotePath = null
        syncState.endTime = System.currentTimeMillis()
        // Only a run over all pairs that is not an instant upload counts as a full sync.
        if (pairIds == null && mode != SyncMode.INSTANT_UPLOAD_SYNC) {
            syncState.lastFullSyncStatus = syncState.status
            syncState.lastFullSyncStartTime = syncState.startTime
            syncState.lastFullSyncEndTime = syncState.endTime
        }
        syncState.isRunning = false
        syncState.postState()
        eventDb.log(null, if (cancelled) 302 else if (failed) 303 else 301, null)
        finishHandler.onSyncFinished()
        SyncScheduler.handleSyncResult()
    }

    private fun syncAccount(account: CloudAccount, pairs: List<FolderPair>, mode: SyncMode, eventDb: SyncEventDb) {
        val connection = account.remoteConnection
        // Fails the account before any pair is touched; runSync logs it as that account's error
        // and goes on to the next account.
        if (!connection.isAvailable()) {
            throw RemoteException(StringTemplate.from(this, R.string.message_cloud_not_available).put("cloud_name", account.cloudName).format().toString())
        }
        syncState.isConnected = true
        connection.prepareSync(mode)
        for (pair in pairs) {
            // Checked before each pair, so a cancel request takes effect no later than the start
            // of the next pair.
            if (syncState.isCancelRequested()) throw UserCancelException()
            val itemDb = openItemDb(pair)
            try {
                val engine = SyncEngine(pair, itemDb, eventDb, connection)
                if (mode != SyncMode.INSTANT_UPLOAD_SYNC) {
                    engine.syncPair(pair.localFolder, pair.remoteFolder)
                } else if (pair.syncMethod.canUpload() && pair.effectiveInstantUploadEnabled()) {
                    // Takes a snapshot of the queued paths the pair gives a relative path for,
                    // under the queue lock, so the watcher can keep adding paths during the
                    // upload. Only that snapshot is removed afterwards, so paths added meanwhile
                    // stay queued. If uploadFiles throws, the snapshot stays queued too.
                    val queued = synchronized(syncState.instantUploadQueue) { syncState.instantUploadQueue.filter { pair.getLocalRelativePath(it) != null } }
                    engine.uploadFiles(queued)
                    synchronized(syncState.instantUploadQueue) { syncState.instantUploadQueue.removeAll(queued.toSet()) }
                }
            } finally {
                // Released even when the pair fails or is cancelled.
                itemDb.release()
            }
        }
        syncState.isConnected = false
    }

    /** The pair's sync records; they start over when the pair now points elsewhere than they were made for. */
    private fun openItemDb(pair: FolderPair): SyncItemDb {
        var itemDb = SyncItemDb.getOrOpen(pair)
        // Records made for another account, another local or remote root (compared ignoring case),
        // or a folder that fails the id check are deleted and reopened empty.
        if (itemDb.accountId != null && (itemDb.accountId != pair.remoteAccountId || !pair.localFolder.equals(itemDb.localRoot, true)
                    || !pair.remoteFolder.equals(itemDb.remoteRoot, true) || !itemDb.checkFolderId(pair.localFolder))) {
            Logger2.info("Folder pair {} changed, its sync records start over", pair.id)
            itemDb.deleteDatabase()
            itemDb = SyncItemDb.getOrOpen(pair)
        }
        // A new or just-deleted store is stamped with the pair's account and roots, so the next
        // open can compare against them.
        if (itemDb.accountId == null) {
            itemDb.setAccountId(pair.remoteAccountId)
            itemDb.setLocalRoot(pair.localFolder)
            itemDb.setRemoteRoot(pair.remoteFolder)
            itemDb.checkFolderId(pair.localFolder)
        }
        return itemDb
    }

    companion object {
        private const val CHANNEL = "sync"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_FOLDER_PAIRS = "folderPairs"
        private const val EXTRA_SYNC_COUNT = "syncCount"

        @JvmStatic
        @JvmOverloads
        fun startSync(mode: SyncMode, syncCount: Int = 1) = start(mode, null, syncCount)

        @JvmStatic
        fun startSync(mode: SyncMode, folderPairIds: Array<Long?>) = start(mode, folderPairIds.filterNotNull().toLongArray(), 1)

        @JvmStatic
        fun start(mode: SyncMode) = start(mode, null, 1)

        @JvmStatic
        @JvmOverloads
        fun launch(mode: SyncMode, syncCount: Int = 1) = start(mode, null, syncCount)

        /**
         * Null folderPairIds means all pairs; the result is whatever Utils.startForegroundService
         * reports.
         */
        private fun start(mode: SyncMode, folderPairIds: LongArray?, syncCount: Int): Boolean {
            val context = AppContext.get()
            val intent = Intent(context, SyncService::class.java).putExtra(EXTRA_MODE, mode.name)
                .putExtra(EXTRA_FOLDER_PAIRS, folderPairIds).putExtra(EXTRA_SYNC_COUNT, syncCount)
            return Utils.startForegroundService(context, intent)
        }
    }
}
