/*
 * Records sync events in a Room database file named SyncEvents.db in the temp directory, reached
 * through a singleton that the companion Manager builds lazily. Every logging method ends in
 * insertWithRetry. On a SQLiteException that method deletes the database file, rebuilds the
 * singleton and inserts once more. Each time Room opens the database, the open callback starts a
 * background copy of the rows from SyncLogDatabase into this one, then closes and deletes that
 * older database.
 */
package com.cylenex.autosync.syncevent

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.Utils
import app.compat.AppContext
import app.compat.BackgroundExecutor
import app.compat.CloudAccount
import app.compat.Logger2
import app.compat.SyncEvent
import app.compat.SyncEventDao
import java.io.File

@Database(entities = arrayOf(SyncEvent::class), version = 1)
abstract class SyncEventDb : RoomDatabase() {
    abstract fun getDao(): SyncEventDao

    /**
     * A timestamp of zero or less becomes the current time. A null account leaves the account
     * type, name and id columns null.
     */
    fun logRecord(
        account: CloudAccount?,
        type: Int,
        localPath: String?,
        remotePath: String?,
        fileSize: Long,
        msg: String?,
        timestamp: Long
    ) {
        val record = SyncEvent(
            type = type,
            timestamp = if (timestamp > 0) timestamp else System.currentTimeMillis(),
            remoteAccountType = account?.accountType,
            remoteAccountName = account?.accountName,
            remoteAccountId = account?.id,
            remotePath = remotePath,
            localPath = localPath,
            fileSize = fileSize,
            message = msg
        )
        insertWithRetry(record)
    }

    /**
     * The insert goes through Manager.getDatabase() rather than this instance, so after a rebuild
     * the record reaches the new instance. The second insert is not caught, so a repeated failure
     * reaches the caller.
     */
    private fun insertWithRetry(record: SyncEvent) {
        try {
            Manager.getDatabase().getDao().insert(record)
        } catch (e: SQLiteException) {
            Logger2.e("Could not insert a new record to event DB", e)
            Firebase.crashlytics.recordException(e)

            // Workaround: delete event DB, recreate it and try again
            Logger2.e("Event DB may be corrupted, recreate it and try again...")
            // deleteDatabase clears the cached instance, so the getDatabase call on the next line
            // builds a fresh database at the same path.
            Manager.deleteDatabase()
            Manager.getDatabase().getDao().insert(record)
        }
    }

    /**
     * Unlike logRecord, the timestamp is stored as given: 0 stays 0 instead of becoming the
     * current time. Account, path and size fields take the SyncEvent defaults.
     */
    fun logRaw(type: Int, msg: String?, timestamp: Long) {
        insertWithRetry(SyncEvent(
            type = type,
            timestamp = timestamp,
            message = msg,
        ))
    }

    fun log(account: CloudAccount?, type: Int, msg: String?) {
        // Events without a file get fileSize -1, and timestamp 0 makes logRecord use the current
        // time.
        logRecord(account, type, null, null, -1, msg, 0)
    }

    fun logError(msg: String?) {
        // logError, logInfo and logDebug differ only in the fixed type they pass: 102, 100 and
        // 101.
        log(account = null, 102, msg)
    }

    fun logError(account: CloudAccount?, msg: String?) {
        log(account, 102, msg)
    }

    fun logInfo(msg: String?) {
        log(account = null, 100, msg)
    }

    fun logDebug(msg: String?) {
        log(account = null, 101, msg)
    }

    fun logForFolderPair(
        folderPair: FolderPair,
        type: Int,
        localPath: String?,
        remotePath: String?,
        fileSize: Long,
        msg: String?,
        timestamp: Long = 0,
    ) {
        // The account is looked up by the pair's remoteAccountId so that its type, name and id are
        // stored with the record.
        val account = CloudAccount.findById(folderPair.remoteAccountId)
        logRecord(account, type, localPath, remotePath, fileSize, msg, timestamp)
    }

    // The calls above in the forms the sync classes use
    fun logEvent(folderPair: FolderPair, type: Int, localPath: String?, remotePath: String?, fileSize: Long, msg: String?) =
        logForFolderPair(folderPair, type, localPath, remotePath, fileSize, msg)
    fun addEvent(folderPair: FolderPair, type: Int, localPath: String?, remotePath: String?, fileSize: Long, msg: String?) =
        logForFolderPair(folderPair, type, localPath, remotePath, fileSize, msg)
    fun logRemoteError(account: CloudAccount?, msg: String?) = logError(account, msg)
    fun logRaw(account: CloudAccount?, type: Int, msg: String?) = log(account, type, msg)

    companion object Manager {
        private var instance: SyncEventDb? = null

        // Synchronized so that threads racing on first use build only one instance.
        @Synchronized
        fun getDatabase(): SyncEventDb {
            if (instance == null) {
                // Building does not open the file. Room opens it on first access, and that is when
                // OpenCallback runs.
                instance = Room.databaseBuilder(
                    AppContext.get(),
                    SyncEventDb::class.java, databaseFile.path
                )
                    .addCallback(OpenCallback())
                    .build()
            }
            return instance!!
        }

        fun getInstance() = getDatabase()

        fun migrateAsync() {
            // Runs off the calling thread, so onOpen returns without waiting for the copy.
            BackgroundExecutor.execute {
                moveAllRecords()
            }
        }

        // Copies all records of the old log database into this one, then removes the old database
        private fun moveAllRecords() {
            // This runs on every open of the event database, including after a rebuild. Once a run
            // has deleted the old files, later runs have nothing left to copy.
            SyncLogDatabase.openDatabase()
            val cursor: Cursor? = SyncLogDatabase.queryItems()
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val logRecord = SyncLogDatabase.readItem(cursor)
                        val eventRecord = SyncEvent(
                            type = logRecord.type,
                            timestamp = logRecord.timestamp,
                            remoteAccountType = logRecord.remoteAccountType,
                            remoteAccountName = logRecord.remoteAccountName,
                            remoteAccountId = logRecord.remoteAccountId,
                            remotePath = logRecord.remotePath,
                            localPath = logRecord.localPath,
                            fileSize = logRecord.fileSize,
                            message = logRecord.message
                        )
                        // Each copied row uses the same retry path as live logging, so a corrupt
                        // event database is recreated mid-copy.
                        getDatabase().insertWithRetry(eventRecord)
                    } while (cursor.moveToNext())
                }
                // The cursor is closed before the old database is closed and its files removed.
                cursor.close()
            }
            SyncLogDatabase.closeDatabase()
            SyncLogDatabase.deleteDatabaseFiles()
        }

        class OpenCallback : RoomDatabase.Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                Manager.migrateAsync()
            }
        }

        val databaseFile: File
            get() {
                val dbDir = Utils.getTempDir()
                return File(dbDir, "SyncEvents.db")
            }

        // Close failures are logged and ignored so the file is still deleted. Clearing instance
        // makes the next getDatabase rebuild. SQLiteDatabase.deleteDatabase also removes the
        // journal and WAL side files. If it returns false, the failure is only logged.
        fun deleteDatabase() {
            val dbFile = databaseFile
            val db = instance
            if (db != null) {
                try {
                    Logger2.e("Closing {}", dbFile.path)
                    if (db.isOpen) db.close()
                } catch (e: Exception) {
                    Logger2.e("Could not close {}", dbFile.path, e)
                }
                instance = null
            }
            Logger2.e("Deleting {}", dbFile.path)
            if (!SQLiteDatabase.deleteDatabase(dbFile)) {
                Logger2.w("Could not delete {}", dbFile.path)
            }
        }
    }
}
