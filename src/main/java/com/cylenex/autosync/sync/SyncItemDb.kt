/*
 * Keeps the sync state of one folder pair in its own SQLite file: a Meta table with account, local
 * root, remote root and folder id, and a SyncItems table that pairs each local entry with its
 * remote counterpart. Callers get an instance from the companion's getOrOpen, which reuses the
 * registered instance for the pair or builds and opens one, and counts each hand-out in refCount.
 * Every release gives one back, and at zero the instance leaves the registry and closes its
 * database. Queries compare parent folders case-insensitively after trimming trailing slashes, and
 * the single-row lookups delete duplicate rows, keeping the newest. Callers must hold a reference
 * from getOrOpen, because every accessor dereferences database with !!, and database is null
 * before open and after the final release.
 */
package com.cylenex.autosync.sync

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.compat.Logger2
import app.compat.RemoteEntry
import app.compat.StorageFile
import app.compat.SyncItem
import com.cylenex.autosync.util.Utils
import java.io.File
import java.io.InputStream
import java.util.Properties
import java.util.WeakHashMap

/**
 * Per folder pair SQLite database holding the sync items and the sync metadata (account, roots, folder id).
 * Instances are shared and reference counted, see [getOrOpen] and [release].
 */
@Suppress("unused")
class SyncItemDb private constructor(private val folderPair: FolderPair) {

    /**
     * The file lives at <filesDir>/syncitemdb/syncitems_<id>.db, so a folder pair with id 7 uses
     * syncitems_7.db.
     */
    private val dbFile = dbFileFor(folderPair)

    private var database: SQLiteDatabase? = null

    /**
     * readItem reads by position, 0 to 13, in exactly this order, so any change here must be
     * matched there.
     */
    private val columns = arrayOf("_id", "localParentFolder", "localFilename", "localLastModified", "localSize", "localIsDir", "remoteParentFolder", "remoteFilename", "remoteLastModified", "remoteSize", "remoteIsDir", "remoteHash", "remoteRev", "syncTime")

    /**
     * Raised only inside getOrOpen under the companion lock, and lowered in release under both the
     * instance lock and the companion lock.
     */
    private var refCount = 0

    init {
        val dbDir = dbFile.parentFile
        dbDir?.mkdirs()
    }

    private fun open() {
        // An already open handle returns at once, so the schema checks below run only when a
        // connection is actually opened.
        if (database != null && database!!.isOpen) return

        Logger2.debug("Opening {}", dbFile.path)
        val dbDir = dbFile.parentFile!!
        if (!dbDir.exists()) {
            dbDir.mkdirs()
        }

        if (!dbFile.exists()) {
            Logger2.debug("SyncItemDb file doesn't exist, create one: {}", dbFile.path)
        }

        val read_write = SQLiteDatabase.OPEN_READWRITE
        val create_if_necessary = SQLiteDatabase.CREATE_IF_NECESSARY
        // With NO_LOCALIZED_COLLATORS no locale collation is set up, and only built-in collations
        // such as NOCASE, which every index here uses, are available.
        database = SQLiteDatabase.openDatabase(dbFile.path, null, read_write or create_if_necessary or SQLiteDatabase.NO_LOCALIZED_COLLATORS)

        // Write-ahead logging lets readers run while a write is in progress on the same file.
        database!!.enableWriteAheadLogging()

        // version is SQLite's user_version, which is 0 in a freshly created file, so tables are
        // built only then.
        val dbVersion = database!!.version
        when {
            dbVersion == 0 -> {  // new db - create tables
                createTables()
                database!!.version = 180106
            }
            // Files with an older version already have the tables, so only the missing indexes are
            // added. The remote index is dropped and re-created so it ends up with the same
            // definition createTables gives it. Files at or above the version take neither branch.
            dbVersion < 180106 -> {
                Logger2.info("Upgrading db {} to version {}", dbFile.path, 180106)
                database!!.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteSize ON SyncItems ( remoteSize );")
                database!!.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteHash ON SyncItems ( remoteHash COLLATE NOCASE );")
                database!!.execSQL("DROP INDEX IF EXISTS idx_SyncItems_remote;")
                database!!.execSQL("CREATE INDEX idx_SyncItems_remote ON SyncItems ( remoteParentFolder COLLATE NOCASE, remoteFilename COLLATE NOCASE );")
                database!!.version = 180106
            }
        }
    }

    /**
     * Upsert on the Meta row: an update with no where clause touches every row, and a row is
     * inserted only when none exists. setAccountId, setLocalRoot and setRemoteRoot follow the same
     * pattern, so Meta stays at a single row.
     */
    private fun saveFolderId(folderId: String) {
        val props = ContentValues()
        props.put("folderId", folderId)
        val rows = database!!.update("Meta", props, null, null)
        if (rows < 1) database!!.insert("Meta", null, props)
    }

    private fun createTables() {
        // All Meta columns are nullable, since each setter's insert fills only its own column.
        database!!.execSQL("CREATE TABLE IF NOT EXISTS Meta (_id integer primary key autoincrement, accountId text, remoteRoot text, localRoot text, folderId text);")

        database!!.execSQL("CREATE TABLE IF NOT EXISTS SyncItems (_id integer primary key autoincrement, localParentFolder text not null, localFilename text not null, localLastModified integer, localSize integer, localIsDir integer, remoteParentFolder text not null, remoteFilename text not null, remoteLastModified integer, remoteSize integer, remoteIsDir integer, remoteHash text, remoteRev text default null, syncTime integer);")

        // These indexes use COLLATE NOCASE, matching the collate nocase where clauses of the
        // finders and deleteOrphans.
        database!!.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_local ON SyncItems ( localParentFolder COLLATE NOCASE, localFilename COLLATE NOCASE );")
        database!!.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remote ON SyncItems ( remoteParentFolder COLLATE NOCASE, remoteFilename COLLATE NOCASE );")
        database!!.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteSize ON SyncItems ( remoteSize );")
        database!!.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteHash ON SyncItems ( remoteHash COLLATE NOCASE );")
    }

    /**
     * The cursor must sit on a row of a query that selected columns. Booleans were written through
     * ContentValues as 1 or 0, so any nonzero value reads back as true.
     */
    private fun readItem(cursor: Cursor): SyncItem {
        val item = SyncItem()

        item.id = cursor.getInt(0)
        item.localParentFolder = cursor.getString(1)
        item.localFilename = cursor.getString(2)
        item.localLastModified = cursor.getLong(3)
        item.localSize = cursor.getLong(4)
        item.localIsDir = cursor.getInt(5) != 0
        item.remoteParentFolder = cursor.getString(6)
        item.remoteFilename = cursor.getString(7)
        item.remoteLastModified = cursor.getLong(8)
        item.remoteSize = cursor.getLong(9)
        item.remoteIsDir = cursor.getInt(10) != 0
        item.remoteHash = cursor.getString(11)
        item.remoteRev = cursor.getString(12)
        item.syncTime = cursor.getLong(13)

        return item
    }

    /**
     * Loads the folder id from the `.ttxfolder` marker file of the folder,
     * creating the file with a new id if there is none. Returns null if the new file can't be written.
     **/
    private fun loadOrCreateFolderId(folder: String): String? {
        val folderFile = File(folder, ".ttxfolder")
        val storageFile = StorageFile(folderFile)

        val props = Properties()
        var folderId: String? = null

        if (storageFile.exists()) {
            var stream: InputStream? = null

            try {
                stream = storageFile.openInputStream()
                props.load(stream)
            } catch (e: Exception) {
                Logger2.error("Failed to load folderid file {}", storageFile.fullPath, e)
                // A file that can't be parsed leaves no folderid, so a fresh id is generated below
                // and the file is rewritten.
                props.clear()
            } finally {
                Utils.closeQuietly(stream)
            }
            folderId = props.getProperty("folderid")
        }

        if (folderId == null) {
            // The new id is the current time in milliseconds as hex, e.g. 1700000000000 becomes
            // "18bcfe56800".
            folderId = System.currentTimeMillis().toString(16).lowercase()

            props.clear()
            props.setProperty("folderid", folderId)

            try {
                val os = storageFile.openOutputStream()
                // The second argument is written as a comment header line in the properties file.
                props.store(os, "Folder properties -- MetaCtrl")
                os.close()
            } catch (e: Exception) {
                Logger2.debug("Failed to save folderid property file {}", storageFile.fullPath, e)
                // Returning null keeps callers from storing an id that isn't on disk.
                folderId = null // do not write this folderId to the db
            }
        }
        return folderId
    }

    private fun readFolderId(): String? {
        // Limit "1" reads only the first Meta row; with no row, or a null column, the result is
        // null.
        val result = database!!.query("Meta", arrayOf("folderId"), null, null, null, null, null, "1")
        return try {
            if (result.moveToFirst()) result.getString(0) else null
        } finally {
            result.close()
        }
    }

    /**
     * Returns true when the database has no folder id yet, storing the marker's id if one could be
     * obtained. Otherwise it returns true only if the stored id equals the marker's. A marker that
     * could not be written yields null, which never equals a stored id. It may create the marker
     * file as a side effect.
     */
    @Synchronized
    fun checkFolderId(localRoot: String): Boolean {
        val folderId = readFolderId()
        val folderId2 = loadOrCreateFolderId(localRoot)

        return if (folderId == null) { // empty db
            if (folderId2 != null) saveFolderId(folderId2)
            true
        } else {
            folderId == folderId2 // false = different
        }
    }

    /* SYNC ITEM */

    @Synchronized
    fun saveItem(item: SyncItem) {
        // This only warns and saves the value unchanged. The finders trim trailing slashes before
        // comparing, so a row stored with parent "/a/" is not found by a lookup for "/a". The root
        // "/" is exempt, and a null parent throws here before anything is written.
        if (item.localParentFolder!!.endsWith("/") && item.localParentFolder!!.length > 1)
            Logger2.warn("SyncItemDb.saveItem: localParentFolder should not have trailing slash: {}", item.localParentFolder)

        if (item.remoteParentFolder!!.endsWith("/") && item.remoteParentFolder!!.length > 1)
            Logger2.warn("SyncItemDb.saveItem: remoteParentFolder should not have trailing slash: {}", item.remoteParentFolder)

        val values = ContentValues()
        values.put("localParentFolder", item.localParentFolder)
        values.put("localFilename", item.localFilename)
        values.put("localLastModified", item.localLastModified)
        values.put("localSize", item.localSize)
        values.put("localIsDir", item.localIsDir)
        values.put("remoteParentFolder", item.remoteParentFolder)
        values.put("remoteFilename", item.remoteFilename)
        values.put("remoteLastModified", item.remoteLastModified)
        values.put("remoteSize", item.remoteSize)
        values.put("remoteIsDir", item.remoteIsDir)
        values.put("remoteHash", item.remoteHash)
        values.put("remoteRev", item.remoteRev)
        values.put("syncTime", item.syncTime)

        // An id of 0 marks an unsaved item. The new row id returned by insert is not copied into
        // item.
        if (item.id == 0) {
            database!!.insert("SyncItems", null, values)
        } else {
            values.put("_id", item.id)
            // _id is also in values, but it equals the where clause id, so the row keeps its key.
            database!!.update("SyncItems", values, "_id=${item.id}", null)
        }
    }

    /* META */
    @get:Synchronized
    val accountId: String?
        get() {
            // Reads the first Meta row, so the result is null both when no row exists and when
            // accountId was never set.
            val result = database!!.query("Meta", arrayOf("accountId"), null, null, null, null, null, "1")
            return try {
                if (result.moveToFirst()) result.getString(0) else null
            } finally {
                result.close()
            }
        }

    @Synchronized
    fun setAccountId(accountId: String?) {
        val props = ContentValues()
        props.put("accountId", accountId)
        val rows = database!!.update("Meta", props, null, null)
        if (rows < 1) database!!.insert("Meta", null, props)
    }

    @get:Synchronized
    val localRoot: String?
        get() {
            // Same single-row read as accountId, for the local root column.
            val result = database!!.query("Meta", arrayOf("localRoot"), null, null, null, null, null, "1")
            return try {
                if (result.moveToFirst()) result.getString(0) else null
            } finally {
                result.close()
            }
        }

    @Synchronized
    fun setLocalRoot(root: String?) {
        val props = ContentValues()
        props.put("localRoot", root)
        val rows = database!!.update("Meta", props, null, null)
        if (rows < 1) database!!.insert("Meta", null, props)
    }

    @get:Synchronized
    val remoteRoot: String?
        get() {
            // Same single-row read, for the remote root column.
            val result = database!!.query("Meta", arrayOf("remoteRoot"), null, null, null, null, null, "1")
            return try {
                if (result.moveToFirst()) result.getString(0) else null
            } finally {
                result.close()
            }
        }

    @Synchronized
    fun setRemoteRoot(root: String?) {
        val props = ContentValues()
        props.put("remoteRoot", root)
        val rows = database!!.update("Meta", props, null, null)
        if (rows < 1) database!!.insert("Meta", null, props)
    }

    /* COMMON */
    protected fun finalize() {
        // Collection calls release once more only if the count is still above zero. It is then
        // decremented, and the database closes only once it reaches zero.
        synchronized(this) {
            if (refCount > 0) release()
        }
    }

    @Synchronized
    fun release() {
        synchronized(InstanceRegistry) {
            // The registry lock is taken inside the instance lock, so the refcount drop, the registry
            // removal and the close happen together with respect to getOrOpen, which holds the
            // same registry lock. Once the count reaches zero the instance leaves the registry, and
            // the next getOrOpen builds and opens a new one.
            if (--refCount <= 0) {
                // Removal from the registry happens even when the database is already closed, so
                // the next getOrOpen creates a fresh instance.
                remove(folderPair)

                if (database == null || !database!!.isOpen) return

                Logger2.debug("Closing {}", dbFile.path)
                database!!.close()
                database = null
            }
        }
    }

    @Synchronized
    fun deleteDatabase() {
        // Gives up this caller's reference first. SQLiteDatabase.deleteDatabase also removes the
        // journal and WAL companion files and returns false when nothing was deleted.
        release()

        Logger2.debug("Deleting {}", dbFile.path)
        if (!SQLiteDatabase.deleteDatabase(dbFile)) Logger2.error("Could not delete {}", dbFile.path)
    }

    @Synchronized
    fun deleteItem(item: SyncItem) {
        // Deletes by row id only; an unsaved item with id 0 matches no row, since autoincrement
        // ids start at 1.
        database!!.delete("SyncItems", "_id=${item.id}", null)
    }

    @Synchronized
    fun deleteOrphans(localFolder: String, remoteFolder: String?, locals: List<StorageFile>, remotes: List<RemoteEntry>) {
        var localFolder = localFolder

        // These sets compare names exactly, case included, while the query below matches the
        // parent folder case-insensitively.
        val localFileNames = HashSet<String>()
        for (localFile in locals) {
            localFileNames.add(localFile.name)
        }

        val remoteFileNames = HashSet<String?>()
        for (remoteFile in remotes) {
            remoteFileNames.add(remoteFile.name)
        }

        // Trims every trailing slash but keeps a lone root: "/a//" becomes "/a", and "/" stays
        // "/".
        while (localFolder.length > 1 && localFolder.endsWith("/"))
            localFolder = localFolder.substring(0, localFolder.length - 1)

        // delete the SyncItems of this folder that exist neither locally nor remotely
        val result = database!!.query("SyncItems", columns, "localParentFolder COLLATE NOCASE = ?", arrayOf(localFolder), null, null, null, null)

        try {
            if (result.moveToFirst()) {
                do {
                    val item = readItem(result)

                    // A row is an orphan only if its name is missing on both sides; presence
                    // locally or remotely keeps it.
                    if (!localFileNames.contains(item.localFilename) && !remoteFileNames.contains(item.remoteFilename)) {
                        Logger2.debug("DELETE orphaned SyncItem: {}/{} <=> {}/{}", item.localParentFolder, item.localFilename, item.remoteParentFolder, item.remoteFilename)
                        deleteItem(item)

                        if (item.localIsDir) {
                            // Rows of the folder's direct children carry this path as their
                            // parent.
                            val path = item.localParentFolder + "/" + item.localFilename
                            // escape LIKE wildcards so that only the subfolders of this path match
                            val likePattern = path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%"
                            // The first delete removes direct children, whose parent equals path.
                            // The second removes deeper descendants, whose parent starts with
                            // "path/". For path "/a/b_c" the pattern "/a/b\_c/%" matches
                            // "/a/b_c/d" but not "/a/bXc/d".
                            Logger2.debug("DELETE {} SyncItems WHERE localParentFolder COLLATE NOCASE = '{}'", database!!.delete("SyncItems", "localParentFolder collate nocase = ?", arrayOf(path)), path)
                            Logger2.debug("DELETE {} SyncItems WHERE localParentFolder COLLATE NOCASE LIKE '{}/%'", database!!.delete("SyncItems", "localParentFolder COLLATE NOCASE LIKE ? ESCAPE '\\'", arrayOf(likePattern)), path)
                        }
                    }
                } while (result.moveToNext())
            }
        } finally {
            result.close()
        }
    }

    @Synchronized
    fun deleteItemsOutside(localParent: String) {
        var localParent = localParent
        // After trimming, only rows whose parent equals localParent, ignoring case, survive. For
        // "/a/" the rows under "/a/b" are deleted too, because their parent differs.
        while (localParent.length > 1 && localParent.endsWith("/"))
            localParent = localParent.substring(0, localParent.length - 1)

        val start = System.currentTimeMillis()
        database!!.delete("SyncItems", "localParentFolder collate nocase != ?", arrayOf(localParent))
        Logger2.trace("({}) DELETE localParentFolder collate nocase != {}", System.currentTimeMillis() - start, localParent)
    }

    @Synchronized
    fun findByLocal(localParent: String, filename: String): SyncItem? {
        var item: SyncItem? = null
        var multiple = false

        var localParent = localParent
        while (localParent.length > 1 && localParent.endsWith("/"))
            localParent = localParent.substring(0, localParent.length - 1)

        // Newest row first, limited to two: the second row only signals that duplicates exist.
        val result = database!!.query("SyncItems", columns, "localParentFolder collate nocase = ? and localFilename collate nocase = ?", arrayOf(localParent, filename), null, null, "_id desc", "2")

        try {
            if (result.moveToFirst()) {
                item = readItem(result)
                multiple = result.moveToNext()
            }
        } finally {
            result.close()
        }

        if (multiple) {
            // Keeps the newest row, the one returned, and deletes every other row with the same
            // parent and name.
            val rows = database!!.delete("SyncItems", "_id <> ? and localParentFolder collate nocase = ? and localFilename collate nocase = ?", arrayOf(item!!.id.toString(), localParent, filename))
            Logger2.warn("SyncItemDb.findByRemote: {} duplicate items found and deleted: localParentFolder={}, localFilename={}", rows, localParent, filename)
        }

        return item
    }

    @Synchronized
    fun findByRemote(remoteParent: String, filename: String): SyncItem? {
        var item: SyncItem? = null
        var multiple = false

        var remoteParent = remoteParent
        while (remoteParent.length > 1 && remoteParent.endsWith("/"))
            remoteParent = remoteParent.substring(0, remoteParent.length - 1)

        // Same as findByLocal but on the remote columns: newest first, and a second row marks
        // duplicates.
        val result = database!!.query("SyncItems", columns, "remoteParentFolder collate nocase = ? and remoteFilename collate nocase = ?", arrayOf(remoteParent, filename), null, null, "_id desc", "2")

        try {
            if (result.moveToFirst()) {
                item = readItem(result)
                multiple = result.moveToNext()
            }
        } finally {
            result.close()
        }

        if (multiple) {
            // Duplicates on the remote pair are removed, keeping the returned newest row.
            val rows = database!!.delete("SyncItems", "_id <> ? and remoteParentFolder collate nocase = ? and remoteFilename collate nocase = ?", arrayOf(item!!.id.toString(), remoteParent, filename))
            Logger2.warn("SyncItemDb.findByRemote: {} duplicate items found and deleted: remoteParentFolder={}, remoteFilename={}", rows, remoteParent, filename)
        }

        return item
    }

    @Synchronized
    fun findByRemoteHash(contentHash: String): SyncItem? {
        // Returns the newest row with this hash, ignoring case; unlike the path finders,
        // duplicates are left in place.
        val result = database!!.query("SyncItems", columns, "remoteHash collate nocase = ?", arrayOf(contentHash), null, null, "_id desc", "1")

        var item: SyncItem? = null
        try {
            if (result.moveToFirst()) item = readItem(result)
        } finally {
            result.close()
        }

        return item
    }

    @Synchronized
    fun findByFolderPath(folder: String): SyncItem? {
        val file = File(folder)
        // The path is split into parent and name and looked up on the remote side. "/photos" gives
        // parent "/" and name "photos", and "photos" has no parent, so "/" is used.
        var path = file.parent
        if (path == null || path.isEmpty()) path = "/"
        val filename = file.name

        return findByRemote(path, filename)
    }

    /* REMOTE */

    fun findBySize(size: Long) = findByRemoteSize(size)

    @Synchronized
    fun findByRemoteSize(size: Long): SyncItem? {
        // No order or limit is given, so the result is whichever matching row SQLite returns
        // first. The size is bound as text, and the column's integer affinity turns the comparison
        // numeric.
        val result = database!!.query("SyncItems", columns, "remoteSize = ?", arrayOf(size.toString()), null, null, null, null)
        var item: SyncItem? = null

        try {
            if (result.moveToFirst()) item = readItem(result)
        } finally {
            result.close()
        }

        return item
    }

    /* FOLDER RELATED */

    /**
     * Stores the folder id of the local root's marker file in the database
     * */
    @Synchronized
    fun refreshFolderId(localRoot: String) {
        // Unlike checkFolderId, this overwrites any stored id with the marker's id, creating the
        // marker if it is missing.
        val folderId = loadOrCreateFolderId(localRoot)
        if (folderId != null) saveFolderId(folderId)
    }

    companion object InstanceRegistry {
        /**
         * Instances are keyed by folder pair id; getOrOpen and release keep at most one registered
         * instance per id.
         */
        private val instances = WeakHashMap<Long, SyncItemDb>()

        var isVerbose = false

        @get:JvmName("folderMarkerValue")
        var folderMarker: String = ".ttxfolder"

        fun getFolderMarker() = folderMarker

        /** A cancel was asked for while the analysis ran, so its results are not to be carried out. */
        fun isSyncAborted(): Boolean = SyncState.getInstance().isCancelRequested()

        fun forFolderPair(folderPair: FolderPair) = getOrOpen(folderPair)

        @Synchronized
        fun getOrOpen(folderPair: FolderPair): SyncItemDb {
            // Lookup, creation, open and registration all run under the companion lock, so
            // concurrent callers for the same pair get the same instance. open runs before
            // register, so an exception in open leaves nothing registered.
            var db = lookup(folderPair)

            if (db == null) {
                db = SyncItemDb(folderPair)
                db.open()
                register(folderPair, db)
            }
            // Each call adds one reference, which the caller balances with one release.
            db.refCount++
            return db
        }

        // region instance

        @Synchronized
        private fun lookup(folderPair: FolderPair): SyncItemDb? {
            return instances[folderPair.id]
        }

        @Synchronized
        private fun remove(folderPair: FolderPair) {
            instances.remove(folderPair.id)
        }

        @Synchronized
        private fun register(folderPair: FolderPair, db: SyncItemDb) {
            instances[folderPair.id] = db
        }

        private fun dbFileFor(folderPair: FolderPair): File {
            // All database files share the syncitemdb directory under the app's files directory.
            val filesDir = File(Utils.getFilesDir().toString() + "/syncitemdb")
            return File(filesDir, "syncitems_" + folderPair.id + ".db")
        }

        // endregion
    }
}
