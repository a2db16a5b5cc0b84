/*
 * Reads sync log entries from synclog.db in the app's temp directory through one read-only
 * connection held in the companion. openDatabase must run first; until a connection is held,
 * queryItems returns null. Each row of its cursor becomes a SyncLogItem via readItem, and
 * deleteDatabaseFiles closes the connection before removing the files.
 */
package com.cylenex.autosync.syncevent

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.cylenex.autosync.util.Utils
import app.compat.Logger2
import java.io.File

class SyncLogDatabase {

    companion object {
        private var database: SQLiteDatabase? = null

        /**
         * readItem reads by position in this array, so reordering it changes which value fills
         * each field; _id is queried but not read.
         */
        private val columns = arrayOf(
            "_id", "type", "timestamp",
            "localPath", "remoteAccountType", "remoteAccountName", "remoteAccountId",
            "remotePath", "fileSize", "message"
        )

        /**
         * An already open connection is reused; a missing file or a version below 2005230 leaves
         * no connection.
         */
        fun openDatabase() {
            if (database != null && database!!.isOpen) return

            val file = File(Utils.getTempDir(), "synclog.db")
            if (!file.exists()) return

            Logger2.info("Opening {}", file.path)
            val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS)
            database = db

            val version = db.version
            Logger2.info("Curent synclog db version {}", version)
            // a database with an older version is closed again and not used
            if (version < 2005230) closeDatabase()
        }

        fun closeDatabase() {
            database?.let {
                if (it.isOpen) {
                    Logger2.info("Closing {}", "synclog.db")
                    database!!.close()
                    database = null
                }
            }
        }

        fun queryItems(): Cursor? {
            if (database == null) return null

            return database!!.query(
                "SyncLogItems", columns,
                null, null, null, null,
                "timestamp ASC"
            )
        }

        /**
         * Index 2, the timestamp, is passed last to match the constructor order.
         */
        fun readItem(cursor: Cursor) = SyncLogItem(
            cursor.getInt(1),
            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
            cursor.getString(7), cursor.getLong(8), cursor.getString(9),
            cursor.getLong(2)
        )

        fun deleteDatabaseFiles() {
            // Closing first releases the file held by the connection before it is deleted.
            closeDatabase()

            val tempDir = Utils.getTempDir()
            // Matches any name containing synclog.db, so companion files such as
            // synclog.db-journal are deleted too.
            val files = tempDir.list(::isSyncLogFile)
            files?.forEach { name ->
                val file = File(tempDir, name)
                if (file.delete()) {
                    Logger2.info("Delete {}", file.path)
                } else {
                    Logger2.warn("Can't delete {}", file.path)
                }
            }
        }

        private fun isSyncLogFile(file: File, name: String): Boolean {
            return name.contains("synclog.db")
        }
    }

    data class SyncLogItem(
        val type: Int,
        val localPath: String?, val remoteAccountType: String?, val remoteAccountName: String?, val remoteAccountId: String?,
        val remotePath: String?, val fileSize: Long, val message: String?,
        val timestamp: Long
    )
}
