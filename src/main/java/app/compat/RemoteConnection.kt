package app.compat

import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.remote.RemoteException
import java.io.File

/** Access to the files of one [CloudAccount]. */
abstract class RemoteConnection {
    /**
     * Subclasses supply the account. The account property below returns the same object.
     */
    abstract val remoteAccount: CloudAccount
    val account: CloudAccount get() = remoteAccount

    abstract fun isAvailable(): Boolean
    abstract fun isAuthenticated(): Boolean
    abstract fun getCacheKey(localFile: StorageFile): String?
    @Throws(RemoteException::class) abstract fun getRootEntries(): List<Any?>
    /**
     * May return null as well as a list, and callers must handle both.
     */
    @Throws(RemoteException::class) abstract fun listEntries(remotePath: String, foldersOnly: Boolean): List<RemoteEntry>?
    @Throws(RemoteException::class) abstract fun getEntryMetadata(remotePath: String): RemoteEntry?
    @Throws(RemoteException::class) abstract fun deleteEntry(remotePath: String)
    abstract fun supportsRename(): Boolean
    /**
     * Called before a sync in the given mode. It may throw, which stops the sync before any file
     * is transferred.
     */
    @Throws(RemoteException::class) abstract fun prepareSync(mode: SyncMode)
    abstract fun onSyncModeChanged(mode: SyncMode)
    @Throws(RemoteException::class)
    abstract fun uploadFile(folderEntry: RemoteEntry, localFile: StorageFile, existingEntry: RemoteEntry?, listener: TransferListener): RemoteEntry?
    @Throws(RemoteException::class)
    abstract fun downloadFile(remoteEntry: RemoteEntry, localFile: File, listener: TransferListener): File?
    @Throws(RemoteException::class) abstract fun getAvailableSpace(): Long
    @Throws(RemoteException::class) abstract fun createFolder(remotePath: String): RemoteEntry?
    abstract fun deauthenticate()

    /** The local file that a transfer reads; connections that need a copy override this. */
    open fun resolveLocalFile(localFile: StorageFile): StorageFile = localFile

    /** Deletes bypassing the rubbish bin, where [CloudAccount.supportsPermanentDelete]. */
    @Throws(RemoteException::class) open fun deletePermanently(remotePath: String) = deleteEntry(remotePath)

    /** Hash of a local file comparable with [RemoteEntry.contentHash]; null where the cloud has none. */
    open fun computeContentHash(localFile: StorageFile): String? = null

    /** Called after a folder pair's files were synced. */
    open fun onSyncFinished(remoteFolder: String) {}

    // Members in the forms the sync classes call them
    @Throws(RemoteException::class) fun listFolder(remotePath: String, foldersOnly: Boolean) = listEntries(remotePath, foldersOnly)
    /**
     * These aliases all call getEntryMetadata or deleteEntry, so overriding those abstract members
     * changes every alias. Overriding an alias is not possible because they are final.
     */
    @Throws(RemoteException::class) fun getEntry(remotePath: String) = getEntryMetadata(remotePath)
    @Throws(RemoteException::class) fun getFolder(remotePath: String) = getEntryMetadata(remotePath)
    @Throws(RemoteException::class) fun findRemote(remotePath: String) = getEntryMetadata(remotePath)
    @Throws(RemoteException::class) fun delete(remotePath: String) = deleteEntry(remotePath)
    @Throws(RemoteException::class) fun deleteRemote(remotePath: String) = deleteEntry(remotePath)
    @Throws(RemoteException::class)
    fun upload(folderEntry: RemoteEntry, localFile: StorageFile, existingEntry: RemoteEntry?, listener: TransferListener) =
        uploadFile(folderEntry, localFile, existingEntry, listener)
    /**
     * Same as downloadFile. The listener receives the transfer's progress.
     */
    @Throws(RemoteException::class)
    fun download(remoteEntry: RemoteEntry, localFile: File, listener: TransferListener) = downloadFile(remoteEntry, localFile, listener)
    /**
     * Null unless the connection overrides computeContentHash. Callers then have no hash to
     * compare with RemoteEntry.contentHash.
     */
    fun localHash(localFile: StorageFile) = computeContentHash(localFile)
    /**
     * Returns resolveLocalFile's result, which by default is the same StorageFile.
     */
    fun prepareUpload(localFile: StorageFile) = resolveLocalFile(localFile)

    /** Whether the root lists storage spaces whose paths start with a "key:" prefix (see [CloudPathHelper]). */
    open fun usesPrefixedPaths(): Boolean = false
}
