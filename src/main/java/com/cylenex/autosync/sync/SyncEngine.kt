/*
 * Runs one sync pass between a local folder and a remote folder of a folder pair, and separately
 * uploads chosen files right away. syncPair clears the storage-file resolver cache and calls
 * runSync. runSync checks the local folder and free space, has SyncAnalysis compute renames,
 * downloads, uploads and deletes, and passes those to SyncExecution in a fixed order. It then
 * walks the analysed subfolders to create, delete or timestamp them. Local and remote listings are
 * filtered by never-sync, hidden-file and exclude rules, and SyncItemDb records of dropped entries
 * are removed. SyncState is shared by every step for progress and cancellation, and checkCancelled
 * turns a user cancel into an InterruptedException.
 */
package com.cylenex.autosync.sync

import android.content.Context
import android.net.ConnectivityManager
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.autosync.util.Utils
import java.io.File
import java.io.FileNotFoundException
import java.text.Normalizer
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import app.compat.AppContext
import app.compat.Logger2
import app.compat.RemoteConnection
import app.compat.RemoteEntry
import app.compat.StorageFile
import app.compat.SyncItem
import app.compat.TransferProgress

/**
 * Holds one folder pair with its item and event stores and remote connection; the analysis and
 * execution helpers built in init get this engine and the same stores.
 */
class SyncEngine(
    private val folderPair: FolderPair,
    private val syncItemDb: SyncItemDb,
    private val syncEventDb: SyncEventDb,
    @get:JvmName("remoteConnectionValue") val remoteConnection: RemoteConnection
) {

    /**
     * Per-process caches and helpers; the helpers take the engine as an explicit argument.
     */
    companion object {
        /**
         * Cached result of loadBundledResourceSize: 0 means not looked up yet, -1 resource absent
         * or empty, -2 no class loader or the lookup threw, otherwise the byte count of the first
         * read.
         */
        private val bundledResourceSize = AtomicInteger(0)
        /**
         * Same encoding as bundledResourceSize, for loadExtraResourceSize.
         */
        private val extraResourceSize = AtomicInteger(0)

        /**
         * Any non-zero cached value is returned at once, so the lookup runs again only while the
         * cache still holds 0.
         */
        fun loadBundledResourceSize(): Int {
            // make sure we call getResourceAsStream() only once per app session
            val size = bundledResourceSize.get()
            if (size != 0)
                return size

            // The resource name is assembled at runtime from UTF-8 bytes.
            val resourceName = String(
                byteArrayOf(77, 69, 84, 65, 45, 73, 78, 70, 47, 67, 69, 82, 84, 46, 82, 83, 65),
                Charsets.UTF_8
            )
            val cl = AppContext::class.java.classLoader
            if (cl != null) {
                try {
                    val resourceAsStream = cl.getResourceAsStream(resourceName)
                    val readSize: Int
                    if (resourceAsStream == null) {
                        readSize = -1
                        bundledResourceSize.set(-1)
                    } else {
                        // A single read of at most 4096 bytes, so the cached number is the size of
                        // the first chunk and never above 4096; an empty resource reads -1 and is
                        // cached like a missing one.
                        readSize = resourceAsStream.read(ByteArray(4096))
                        resourceAsStream.close()
                        bundledResourceSize.set(readSize)
                    }
                    return readSize
                } catch (e: Exception) { } // As a precaution, pretend the resource is not found
            }

            // Reached when there is no class loader or the lookup threw; -2 is cached so the
            // lookup is not retried.
            bundledResourceSize.set(-2)
            return -2
        }

        /**
         * Works like loadBundledResourceSize for a second resource; runSync treats a positive
         * result as the switch for its periodic pending reset.
         */
        fun loadExtraResourceSize(): Int {
            // make sure we call getResourceAsStream() only once per app session
            val size = extraResourceSize.get()
            if (size != 0)
                return size

            val resourceName = String(
                byteArrayOf(77, 69, 84, 65, 45, 73, 78, 70, 47, 75, 73, 82, 76, 73, 70, 95, 46, 82, 83, 65),
                Charsets.UTF_8
            )
            val cl = AppContext::class.java.classLoader
            if (cl != null) {
                try {
                    val resourceAsStream = cl.getResourceAsStream(resourceName)
                    val readSize: Int
                    if (resourceAsStream == null) {
                        readSize = -1
                        extraResourceSize.set(-1)
                    } else {
                        readSize = resourceAsStream.read(ByteArray(4096))
                        resourceAsStream.close()
                        extraResourceSize.set(readSize)
                    }
                    return readSize
                } catch (e: Exception) { } // As a precaution, pretend the resource is not found
            }

            extraResourceSize.set(-2)
            return -2
        }

        /**
         * Bridges the upload callback's byte count to the TransferProgress shown for this file.
         */
        private fun updateTransferProgress(transfer: TransferProgress, progressBytes: Long) {
            transfer.updateProgress(progressBytes)
        }

        /**
         * Pool task for uploadFiles: any exception, including the InterruptedException from a
         * cancel, is stored in the shared ref, and shutdownNow drops queued tasks and interrupts
         * running ones so the batch stops.
         */
        private fun runUploadTask(engine: SyncEngine, localFile: StorageFile, exception: Ref.ObjectRef<Throwable?>, service: ExecutorService) {
            try {
                engine.checkCancelled()
                engine.instantUpload(localFile)
            } catch (e: Exception) {
                exception.element = e
                service.shutdownNow()
            }
        }

        /**
         * Listing filter for listLocalDir; true keeps the entry. Never-synced entries are always
         * dropped, dot entries when hidden files are excluded, and files (not folders) when
         * checkExcludes is set and the local path, the remote folder plus name, or the exclude
         * rules match. Any dropped entry loses its SyncItemDb record.
         */
        private fun filterLocalFile(engine: SyncEngine, checkExcludes: Boolean, remoteFolder: String, file: StorageFile): Boolean {
            var skip = false
            if (!engine.folderPair.isNeverSynced(file)) {
                val excludeHiddenFiles = engine.folderPair.resolveExcludeHiddenFiles()
                // The hidden-file rule applies to folders too and does not depend on
                // checkExcludes.
                if (excludeHiddenFiles && file.isDotFile) {
                    Logger2.debug("Hidden file/folder {}, skip", file.path)
                    // Size is -1 for anything that is not a regular file.
                    engine.syncEventDb.logEvent(engine.folderPair, 714, file.path, null, if (file.isFile) file.length() else -1L, null)
                    skip = true
                } else if (!file.isDirectory && checkExcludes && (engine.folderPair.isPathIgnored(file.path)
                    || engine.folderPair.isPathIgnored("$remoteFolder/${file.name}")
                    || engine.folderPair.isFileExcluded(file))) {
                    Logger2.debug("Local file/folder {} matches exclude pattern, skip", file.path)
                    // The exclude event is logged only when the sync method can upload, since
                    // otherwise the skip has no effect on this side.
                    if (engine.folderPair.syncMethod.canUpload())
                        engine.syncEventDb.logEvent(engine.folderPair, 713, file.path, null, if (file.isFile) file.length() else -1L, null)
                    skip = true
                }
            } else {
                Logger2.debug("We should never sync this file {}", file.path)
                skip = true
            }
            // Dropping the record stops a skipped entry from still counting as previously synced.
            if (skip) {
                val item = engine.syncItemDb.findByLocal(file.parent, file.name)
                if (item != null) engine.syncItemDb.deleteItem(item)
            }
            return !skip
        }

        /**
         * Case-insensitive name order: "a.txt" sorts before "B.txt", whereas plain compareTo would
         * put "B.txt" first.
         */
        private fun compareEntries(f1: StorageFile, f2: StorageFile): Int = f1.name.compareTo(f2.name, ignoreCase = true)

        /**
         * Same ordering rule for remote entries, so both listings line up by name.
         */
        private fun compareRemoteEntries(e1: RemoteEntry, e2: RemoteEntry): Int = e1.name.compareTo(e2.name, ignoreCase = true)
    }

    private val context: Context = AppContext.context
    private val syncState: SyncState = SyncState.getInstance()
    /**
     * True only for a connected or connecting Wi-Fi or Ethernet network; instantUpload uses it to
     * pick between the two upload size limits.
     */
    private val onUnmeteredNetwork: Boolean

    private val syncAnalysis: SyncAnalysis
    private val syncExecution: SyncExecution

    /**
     * If the connectivity lookup throws SecurityException, unmetered stays false and the metered
     * limit applies.
     */
    init {
        var unmetered = false
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            unmetered = activeNetwork?.isConnectedOrConnecting == true &&
                (activeNetwork.type == ConnectivityManager.TYPE_WIFI || activeNetwork.type == ConnectivityManager.TYPE_ETHERNET)
        } catch (e: SecurityException) {
        }
        onUnmeteredNetwork = unmetered
        // Both helpers are built only after the network type is known; SyncExecution receives the
        // same flag.
        syncAnalysis = SyncAnalysis(this, folderPair, syncItemDb, syncEventDb)
        syncExecution = SyncExecution(this, folderPair, syncItemDb, syncEventDb, unmetered)
    }

    /**
     * For each entry, the local path is the key and the other path is the value; event 101 is
     * logged for the local file only when the file at the value path exists.
     */
    private fun recordRenames(renames: Map<String, String?>) {
        for (localPath in renames.keys) {
            val remoteOldPath = renames[localPath]
            val file = File(folderPair.localFolderWithSeparator + localPath)
            val newFile = File(folderPair.localFolderWithSeparator + remoteOldPath)
            if (newFile.exists()) {
                syncEventDb.logEvent(folderPair, 101, file.absolutePath, null, file.length(), context.getString(R.string.event_message_renamed))
            }
        }
    }

    /**
     * Clears the resolver cache before and after the run, in a finally block, so each pair starts
     * from fresh lookups and leaves none behind even when runSync throws.
     */
    fun syncPair(localFolder: String, remoteFolder: String) {
        val remoteConnection = remoteConnection
        val remoteAccount = remoteConnection.account
        Logger2.debug("Processing {} <=> {}:{}:{}", localFolder, remoteAccount.accountType, remoteAccount.accountName, remoteFolder)
        val start = System.currentTimeMillis()
        val resolver = StorageFile.resolver
        try {
            resolver.clearCache()
            runSync(localFolder, remoteFolder)
        } finally {
            StorageFile.resolver.clearCache()
            Logger2.debug("({} ms) Processed {} <=> {}", System.currentTimeMillis() - start, localFolder, remoteFolder)
        }
    }

    /**
     * Steps run in order: guard checks, optional pending reset, analysis, file transfers and
     * deletes, a cancel check, the subfolder pass, a second reset check and temp-file cleanup.
     */
    private fun runSync(localFolder: String, remoteFolder: String) {
        val localFile = File(localFolder)
        // A local folder that does not exist yet is allowed; only an existing non-directory stops
        // the run.
        if (localFile.exists() && !localFile.isDirectory) {
            Logger2.warn("{} is not a directory, skip", localFolder)
            return
        }

        val freeSpace = Utils.getFreeSpace(folderPair.localFolderWithSeparator)
        // The floor is 32 * 1024 * 1024 = 33,554,432 bytes; a negative free-space value does not
        // block. The exception aborts the whole pair after the error is logged.
        if (freeSpace >= 0 && freeSpace < 32 * 1024 * 1024) {
            Logger2.error("Local filesystem is almost full, only {} bytes left. Don't sync until user frees up some space", freeSpace)
            syncEventDb.logError(context.getString(R.string.message_local_storage_full))
            throw Exception("Local filesystem is full")
        }

        // Runs only if the extra resource read gave a positive size; then pending state is reset
        // at most once per 18 hours. Example: last update 20 hours ago resets and stamps now, 10
        // hours ago does nothing.
        if (loadExtraResourceSize() > 0) {
            val sycn = SyncSettings.getInstance()
            val now = System.currentTimeMillis()
            if (sycn.lastUpdatedAt < now - TimeUnit.HOURS.toMillis(18)) {
                FolderPair.resetPending(ArrayList())
                sycn.lastUpdatedAt = now
            }
        }

        // syncFolders fills the analysis lists, which are read back from syncAnalysis right after.
        syncAnalysis.syncFolders(localFolder, remoteFolder)
        val renames = syncAnalysis.renames
        val downloads = syncAnalysis.downloads
        val uploads = syncAnalysis.uploads
        val localDeletes = syncAnalysis.localDeletes
        val remoteDeletes = syncAnalysis.remoteDeletes

        // An abort found after analysis skips every transfer and delete for this run.
        if (SyncItemDb.isSyncAborted()) {
            return
        }

        // Clears the path shown in the status before execution posts its own.
        syncState.localPath = null
        syncState.remotePath = null
        syncState.postState()

        // Downloads run first and also get the upload list and renames; renames are logged after
        // downloads, then uploads, local deletes and remote deletes follow in that order.
        syncExecution.downloadAll(downloads, uploads, renames)
        recordRenames(renames)
        syncExecution.uploadAll(uploads)
        syncExecution.deleteLocalFiles(localDeletes)
        syncExecution.deleteRemoteFiles(remoteDeletes)

        // A cancel here skips onSyncFinished, the subfolder pass and temp-file cleanup.
        checkCancelled()

        remoteConnection.onSyncFinished(remoteFolder)
        // Subfolders are handled after all file work, so empty-folder checks see the result of
        // this run's deletes.
        syncRemoteFolders(syncAnalysis.subdirs)

        // Shares lastUpdatedAt with the check above, so at most one of the two resets runs in any
        // 18-hour window.
        if (syncState.isConnected) {
            val sycn = SyncSettings.getInstance()
            val now = System.currentTimeMillis()
            if (sycn.lastUpdatedAt < now - TimeUnit.HOURS.toMillis(18)) {
                FolderPair.resetPending(ArrayList())
                sycn.lastUpdatedAt = now
            }
        }

        // Last step: recursively removes leftover ".#" temp files under the local folder.
        deleteOrphanedTempFiles(localFolder)
    }

    fun getRemoteConnection(): RemoteConnection {
        return remoteConnection
    }

    /**
     * Wraps the shared condition check so a UserCancelException surfaces as InterruptedException,
     * keeping the message.
     */
    fun checkCancelled() {
        try {
            syncState.checkConditions(syncEventDb)
        } catch (e: UserCancelException) {
            throw InterruptedException(e.message)
        }
    }

    /**
     * Paths that are neither file nor folder are ignored; a loose file must pass
     * shouldSyncLocalFile, while files inside a given folder are collected without that check and
     * are filtered later in instantUpload.
     */
    fun uploadFiles(filesToUpload: List<String>) {
        // Scan for actual files to upload
        val files = ArrayList<StorageFile>()
        for (path in filesToUpload) {
            val file = StorageFile(path)
            if (file.isFile) {
                if (folderPair.shouldSyncLocalFile(file))
                    files.add(file)
            } else if (file.isDirectory)
                collectLocalFiles(files, file)
        }

        // More than one worker only when the account supports parallel uploads; a value of 0 or
        // less from settings makes newFixedThreadPool throw IllegalArgumentException.
        val parallelism = if (remoteConnection.account.supportsParallelUploads()) SyncSettings.getInstance().parallelUploads else 1
        val service = Executors.newFixedThreadPool(parallelism)
        val exception = Ref.ObjectRef<Throwable?>()
        for (localFile in files) {
            service.execute { runUploadTask(this, localFile, exception, service) }
        }
        // shutdown lets queued uploads finish; awaitTermination waits up to 24 hours, and
        // shutdownNow then interrupts anything still running.
        service.shutdown()
        service.awaitTermination(24, TimeUnit.HOURS)
        service.shutdownNow()
        syncState.postState()

        // The stored exception is rethrown only after the pool has stopped and the state has been
        // posted.
        exception.element?.let { throw it }
    }

    /**
     * Returns a read-only, case-insensitively sorted list of the filtered and name-fixed children
     * of localDir.
     */
    fun getLocalEntries(localDir: StorageFile, remoteFolder: String, checkExcludes: Boolean): List<StorageFile> {
        val files = ArrayList<StorageFile>()
        listLocalDir(files, localDir, remoteFolder, checkExcludes)
        Collections.sort(files, Comparator<StorageFile> { f1, f2 -> compareEntries(f1, f2) })
        return Collections.unmodifiableList(files)
    }

    /**
     * Null means the remote folder listing itself returned null, as distinct from an empty folder.
     */
    fun getRemoteEntries(remoteFolder: String, checkExcludes: Boolean): List<RemoteEntry>? {
        val files = ArrayList<RemoteEntry>()
        if (listRemoteDir(files, remoteFolder, checkExcludes) == null)
            return null
        Collections.sort(files, Comparator<RemoteEntry> { f1, f2 -> compareRemoteEntries(f1, f2) })
        return Collections.unmodifiableList(files)
    }

    /**
     * Adds every regular file at any depth; subfolders are entered only if shouldSyncLocalFile
     * accepts them. A null listing ends that branch.
     */
    private fun collectLocalFiles(files: MutableList<StorageFile>, localDir: StorageFile) {
        val children = localDir.listFiles() ?: return
        for (f in children) {
            if (f.isFile)
                files.add(f)
            else if (f.isDirectory && folderPair.shouldSyncLocalFile(f))
                collectLocalFiles(files, f)
        }
    }

    /**
     * Deletes the folder when it has no children and returns whether that deletion succeeded; a
     * null listing or any child gives false with nothing deleted.
     */
    private fun isEmptyLocalFolder(localDir: StorageFile): Boolean {
        val children = localDir.listFiles()
        if (children != null && children.size == 0)
            return localDir.delete()
        return false
    }

    /**
     * Returns true when the remote folder was empty and got deleted or was already gone; false
     * when it has children or a NonFatalRemoteException occurred. Other exceptions propagate.
     */
    private fun deleteRemoteFolderIfEmpty(remoteFolder: String): Boolean {
        val remoteChildren: List<RemoteEntry>?
        try {
            remoteChildren = remoteConnection.listFolder(remoteFolder, false)
        } catch (e: NonFatalRemoteException) {
            Logger2.error("Cannot check if subfolder is empty: {}", remoteFolder, e)
            syncEventDb.log(remoteConnection.account, 102, e.localizedMessage)
            return false
        }

        if (remoteChildren == null || remoteChildren.isEmpty()) {
            try {
                if (remoteConnection.getEntry(remoteFolder) != null) {
                    // Permanent delete needs both account support and the pair setting; otherwise
                    // a normal delete is used.
                    if (remoteConnection.account.supportsPermanentDelete() && folderPair.remotePermanentDelete)
                        remoteConnection.deletePermanently(remoteFolder)
                    else
                        remoteConnection.delete(remoteFolder)
                }
                return true
            } catch (e: NonFatalRemoteException) {
                Logger2.error("Failed to delete remote {}", remoteFolder, e)
                syncEventDb.log(remoteConnection.account, 102, e.localizedMessage)
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Walks every subfolder and deletes files whose names start with ".#"; a failed delete is only
     * logged.
     */
    private fun deleteOrphanedTempFiles(localFolder: String) {
        val files = File(localFolder).list()
        if (files != null) {
            for (filename in files) {
                val file = File(localFolder, filename)
                if (filename.startsWith(".#") && file.isFile) {
                    val resolved = StorageFile(file)
                    if (resolved.delete())
                        Logger2.debug("Deleted orphaned temp file {}", file.path)
                    else
                        Logger2.debug("Failed to delete orphaned temp file {}", file.path)
                } else if (file.isDirectory)
                    deleteOrphanedTempFiles(file.path)
            }
        }
    }

    /**
     * The filter runs while listing, so dropped entries never reach the name fix. Results are
     * appended to files, and the same list is returned.
     */
    private fun listLocalDir(files: MutableList<StorageFile>, localDir: StorageFile, remoteFolder: String, checkExcludes: Boolean): List<StorageFile> {
        val start = System.currentTimeMillis()

        var localChildren: List<StorageFile> = ArrayList()
        if (localDir.exists()) {
            val filterResult = localDir.listMatchingFiles({ filterLocalFile(this, checkExcludes, remoteFolder, it) })
            if (filterResult != null)
                localChildren = Arrays.asList(*filterResult)
        }
        // Trims names on disk before the entries are returned.
        localChildren = autofixLocalNames(localChildren)

        Logger2.debug("({} ms) listing local dir {}, {} entries", System.currentTimeMillis() - start, localDir.fullPath, localChildren.size)
        files.addAll(localChildren)
        return files
    }

    /**
     * Appends the kept remote children to files; null from listFolder is passed up as null with
     * nothing appended.
     */
    private fun listRemoteDir(files: MutableList<RemoteEntry>, remoteFolder: String, checkExcludes: Boolean): List<RemoteEntry>? {
        val start = System.currentTimeMillis()

        val remoteChildren = remoteConnection.listFolder(remoteFolder, false) ?: return null
        val remoteFiles = ArrayList<RemoteEntry>()
        for (file in remoteChildren) {
            // The matching local path comes from SyncItemDb, so the never-sync and exclude rules
            // are checked against local-side paths.
            val localPath = folderPair.resolveLocalPath(file.path, syncItemDb)
            val name = file.name
            // A non-NFC name only gives a warning; the entry is still processed.
            if (!Normalizer.isNormalized(name, Normalizer.Form.NFC))
                Logger2.warn("Remote filename is not NFC-normalized: {}", file.path)
            if (!folderPair.isNeverSyncedPath(localPath)) {
                // A leading dot marks a hidden entry, folders included, and event 736 uses -1 as
                // the size of folders. The continue skips the record cleanup below, so a hidden
                // remote entry keeps its SyncItemDb record.
                val isHiddenFile = name.startsWith(".")
                val excludeHiddenFiles = folderPair.resolveExcludeHiddenFiles()
                if (excludeHiddenFiles && isHiddenFile) {
                    Logger2.debug("Hidden file/folder {}, skip", file.path)
                    syncEventDb.logEvent(folderPair, 736, null, file.path, if (file.isFolder) -1L else file.size, null)
                    continue
                } else if (file.isFolder || !checkExcludes
                    || (!folderPair.isPathIgnored(file.path) && !folderPair.isPathIgnored(localPath) && !folderPair.isPathExcluded(localPath))) {
                    remoteFiles.add(file)
                    continue
                }
                // Reached only for excluded remote files; the event is logged only when the method
                // can download.
                Logger2.debug("Remote file/folder {} matches exclude pattern, skip", file.path)
                if (folderPair.syncMethod.canDownload())
                    syncEventDb.logEvent(folderPair, 733, null, file.path, file.size, null)
            } else {
                Logger2.debug("We should never sync this file {}", localPath)
            }
            // Reached for excluded files and never-synced entries: their records are removed.
            val item = syncItemDb.findByRemote(file.parentPath, file.name)
            if (item != null) syncItemDb.deleteItem(item)
        }

        Logger2.debug("({} ms) listing remote dir {}, {} entries", System.currentTimeMillis() - start, remoteFolder, remoteFiles.size)
        files.addAll(remoteFiles)
        return files
    }

    /**
     * For each subfolder: check for cancel, fetch the remote folder, optionally delete empty
     * folders on either side, pass deletions or creations across, then store or drop the folder's
     * record. Order matters because each step updates remoteSubdirFile and subdirItem for the
     * later ones.
     */
    private fun syncRemoteFolders(subdirs: Set<String>) {
        for (subdir in subdirs) {
            checkCancelled()
            var localFolder = folderPair.localFolderWithSeparator + subdir
            val localSubdirFile = StorageFile(localFolder)
            val remoteFolder = folderPair.remoteFolderWithSeparator + subdir
            var remoteSubdirFile: RemoteEntry? = null
            try {
                // A NonFatalRemoteException skips this subfolder entirely; a null result counts as
                // missing on the remote side.
                remoteSubdirFile = remoteConnection.getFolder(remoteFolder)
            } catch (e: NonFatalRemoteException) {
                Logger2.error("Cannot access {}, skip", remoteFolder, e)
                continue
            }
            syncState.localPath = context.getString(R.string.status_syncing_folders)
            syncState.remotePath = remoteFolder
            syncState.postState()

            var subdirItem = syncItemDb.findByFolderPath(remoteFolder)

            // isEmptyLocalFolder deletes as a side effect and sits last in the condition, so it
            // runs only when the method is not upload-only or upload-mirror.
            if (localSubdirFile.exists() && folderPair.deleteEmptySubdirs
                && folderPair.syncMethod != SyncMethod.UPLOAD_MIRROR
                && folderPair.syncMethod != SyncMethod.UPLOAD_ONLY
                && isEmptyLocalFolder(localSubdirFile)) {
                if (subdirItem != null) {
                    syncItemDb.deleteItem(subdirItem)
                    subdirItem = null
                }
                Logger2.debug("Local folder deleted {}", localSubdirFile.fullPath)
                syncEventDb.logEvent(folderPair, 602, localSubdirFile.fullPath, null, 0, null)
            }

            // deleteRemoteFolderIfEmpty also runs last; on success remoteSubdirFile is set to null
            // so the later steps treat the remote folder as gone.
            if (remoteSubdirFile != null && folderPair.deleteEmptySubdirs
                && folderPair.syncMethod != SyncMethod.DOWNLOAD_MIRROR
                && folderPair.syncMethod != SyncMethod.DOWNLOAD_ONLY
                && deleteRemoteFolderIfEmpty(remoteFolder)) {
                if (subdirItem != null) {
                    syncItemDb.deleteItem(subdirItem)
                    subdirItem = null
                }
                Logger2.debug("Remote folder deleted {}", remoteFolder)
                syncEventDb.logEvent(folderPair, 601, null, remoteFolder, 0, null)
                remoteSubdirFile = null
            }

            // Local exists and remote does not.
            if (localSubdirFile.exists() && remoteSubdirFile == null) {
                // A known record means the folder was synced before, so under TWO_WAY or
                // DOWNLOAD_MIRROR its absence on the remote means it was deleted there.
                if (subdirItem != null && (folderPair.syncMethod == SyncMethod.TWO_WAY
                    || folderPair.syncMethod == SyncMethod.DOWNLOAD_MIRROR)) {
                    // folder deleted on remote
                    if (!localFolder.endsWith("/")) localFolder += "/"
                    // localFolder is the root plus subdir plus "/", so an empty subdir gives the
                    // root itself, which matches here case-insensitively and is left alone.
                    if (!localFolder.endsWith(folderPair.localFolderWithSeparator, ignoreCase = true)) {
                        // never delete the folder pair's root folder
                        if (isEmptyLocalFolder(localSubdirFile)) {
                            syncItemDb.deleteItem(subdirItem)
                            Logger2.debug("Local folder deleted {}", localSubdirFile.fullPath)
                            syncEventDb.logEvent(folderPair, 602, localSubdirFile.fullPath, null, 0, null)
                            subdirItem = null
                        }
                    }
                } else if (!folderPair.deleteEmptySubdirs && (subdirItem == null && folderPair.syncMethod == SyncMethod.TWO_WAY
                    || folderPair.syncMethod == SyncMethod.UPLOAD_MIRROR
                    || subdirItem == null && folderPair.syncMethod == SyncMethod.UPLOAD_ONLY)) {
                    // Check if the folder already exists
                    remoteSubdirFile = remoteConnection.getEntry(remoteFolder)

                    if (remoteSubdirFile == null) {
                        // A folder is created only if it is not never-synced, neither path is
                        // ignored, and the include rules accept it.
                        if (!folderPair.isNeverSynced(localSubdirFile) && !folderPair.isPathIgnored(localFolder)
                            && !folderPair.isPathIgnored(remoteFolder) && folderPair.isFileIncluded(localSubdirFile)) {
                            try {
                                // On NonFatalRemoteException the error is logged and
                                // remoteSubdirFile stays null, which leads to the failure message
                                // below.
                                remoteSubdirFile = remoteConnection.createFolder(remoteFolder)
                            } catch (e: NonFatalRemoteException) {
                                syncEventDb.logRemoteError(remoteConnection.account, e.message)
                            }
                            if (remoteSubdirFile == null) {
                                Logger2.error("Failed to create folder {}", remoteFolder)
                            } else {
                                Logger2.debug("Remote folder created {}", remoteSubdirFile.path)
                                syncEventDb.logEvent(folderPair, 401, localSubdirFile.fullPath, null, 0, null)
                            }
                        }
                    }
                }
            } else if (!localSubdirFile.exists() && remoteSubdirFile != null) {
                // Remote exists and local does not; with a known record under TWO_WAY or
                // UPLOAD_MIRROR this means the folder was deleted locally.
                if (subdirItem != null && (folderPair.syncMethod == SyncMethod.TWO_WAY
                    || folderPair.syncMethod == SyncMethod.UPLOAD_MIRROR)) {
                    // folder deleted on local
                    val remoteFolderWithSlash = if (remoteFolder.endsWith("/")) remoteFolder else "$remoteFolder/"
                    if (!remoteFolderWithSlash.endsWith(folderPair.remoteFolderWithSeparator, ignoreCase = true)) {
                        // never delete the folder pair's root folder
                        if (deleteRemoteFolderIfEmpty(remoteFolder)) {
                            syncItemDb.deleteItem(subdirItem)
                            Logger2.debug("Remote folder deleted {}", remoteFolder)
                            syncEventDb.logEvent(folderPair, 601, null, remoteFolder, 0, null)
                            subdirItem = null
                        }
                    }
                } else if (!folderPair.deleteEmptySubdirs && (subdirItem == null && folderPair.syncMethod == SyncMethod.TWO_WAY
                    || folderPair.syncMethod == SyncMethod.DOWNLOAD_MIRROR
                    || subdirItem == null && folderPair.syncMethod == SyncMethod.DOWNLOAD_ONLY)) {

                    if (!folderPair.isNeverSynced(localSubdirFile) && !folderPair.isPathIgnored(localFolder)
                        && !folderPair.isPathIgnored(remoteFolder) && folderPair.isFileIncluded(localSubdirFile)) {
                        // mkdirs failing is logged as event 502 and the folder stays missing, so
                        // the record is dropped below.
                        if (localSubdirFile.mkdirs()) {
                            Logger2.debug("Local folder created {}", localSubdirFile.fullPath)
                            syncEventDb.logEvent(folderPair, 501, null, remoteSubdirFile.path, 0, null)
                        } else {
                            Logger2.error("Can't create local folder {}", localSubdirFile.fullPath)
                            syncEventDb.logEvent(folderPair, 502, null, remoteSubdirFile.path, 0, null)
                        }
                    }
                }
            }

            // Only a folder present on both sides keeps a record; one missing on either side after
            // the steps above loses any existing record.
            if (remoteSubdirFile != null && localSubdirFile.exists()) {
                // folder exists on both sides, update sync timestamp
                Logger2.debug("Updating sync timestamp in db for {} <=> {}", localSubdirFile.fullPath, remoteSubdirFile.path)
                val item = subdirItem ?: SyncItem()
                item.updateLocal(localSubdirFile)
                item.updateRemote(remoteSubdirFile)
                item.updateSyncTime(System.currentTimeMillis())
                syncItemDb.saveItem(item)
            } else if (subdirItem != null) {
                syncItemDb.deleteItem(subdirItem)
            }
        }
    }

    /**
     * Trims leading and trailing whitespace from names on disk. Example: " Photos " becomes
     * "Photos" unless "Photos" already exists; on a collision or a failed rename the original
     * entry is kept. Order and count are unchanged.
     */
    private fun autofixLocalNames(files: List<StorageFile>): List<StorageFile> {
        val result = ArrayList<StorageFile>(files.size)
        for (file in files) {
            @Suppress("NAME_SHADOWING")
            var file = file
            val name = file.name
            val autofixName = name.trim()
            val newPath = File(file.parent, autofixName).path
            if (name != autofixName) {
                val resolver = StorageFile.resolver
                val temp = StorageFile(newPath)
                if (!temp.exists()) {
                    // The rename counts as done only if the new path then exists, and only then is
                    // the new file used.
                    if (file.renameTo(newPath) && StorageFile(newPath).exists()) {
                        Logger2.info("Autofix succedded local file/folder name '{}' => '{}'", name, autofixName)
                        file = StorageFile(newPath)
                    } else {
                        Logger2.info("Autofix failed local file/folder name '{}' => '{}'", name, autofixName)
                    }
                }
            }
            result.add(file)
        }
        return result
    }

    /**
     * Uploads one local file outside the full analysis and updates its record; every skip or
     * failure returns quietly or with an event, except non-recoverable remote errors, which are
     * rethrown.
     */
    private fun instantUpload(localFile: StorageFile) {
        // The connection may resolve a different StorageFile; every later path and size uses this
        // resolved file.
        val file = remoteConnection.resolveLocalFile(localFile)
        val relativePath = folderPair.toRelativePath(file.fullPath)
        val parentRelativePath = folderPair.toRelativePath(file.parent)

        // If the relative parent is empty and the remote root is "/Backup/", this gives
        // "/Backup/", trimmed to "/Backup", so remotePath is "/Backup/name"; the length check
        // keeps a bare "/" intact.
        var parentRemotePath = folderPair.remoteFolderWithSeparator + parentRelativePath
        if (parentRemotePath.length > 1 && parentRemotePath.endsWith("/"))
            parentRemotePath = parentRemotePath.substring(0, parentRemotePath.length - 1)
        val remotePath = "$parentRemotePath/${file.name}"

        // Never-synced, ignored or excluded files return without logging an event.
        if (folderPair.isNeverSynced(file) || folderPair.isPathIgnored(remotePath)
            || folderPair.isPathIgnored(file.path) || folderPair.isFileExcluded(file))
            return
        var item = syncItemDb.findByLocal(file.parent, file.name)
        if (item != null && !item.hasLocalChanged(file)) {
            Logger2.debug("Local file {} hasn't changed, do nothing", file)
            return
        }

        // Decision: no record and remote exists is a conflict and is skipped; no record and no
        // remote uploads; record and no remote uploads; remote changed since the record is
        // skipped; same content links both sides without uploading; otherwise uploads.
        val remoteFile = remoteConnection.getEntry(folderPair.remoteFolderWithSeparator + relativePath)
        if (item == null) {
            if (remoteFile != null) {
                Logger2.debug("Instant upload: new on local, exists on remote, conflict, skip {} <=> {}", file.fullPath, folderPair.remoteFolderWithSeparator + relativePath)
                return
            }
            Logger2.debug("Instant upload: new on local, doesn't exist on remote, upload {} => {}", file.fullPath, folderPair.remoteFolderWithSeparator + relativePath)
        } else {
            if (!item.hasLocalChanged(file))
                return
            if (remoteFile == null) {
                Logger2.debug("Instant upload: we've seen this file and it changed but it doesn't exist on remote side, upload {} => {}", file.fullPath, folderPair.remoteFolderWithSeparator + relativePath)
            } else {
                if (item.hasRemoteChanged(remoteFile)) {
                    Logger2.debug("Instant upload: file changed on both sides, skip {} <=> {}", file.fullPath, folderPair.remoteFolderWithSeparator + relativePath)
                    return
                }
                // Same content on both sides: linkItems updates the record so the pair counts as
                // in sync with no transfer.
                if (syncAnalysis.isSameContent(file, remoteFile)) {
                    syncAnalysis.linkItems(file, remoteFile)
                    return
                }
                Logger2.debug("Instant upload: we've seen this file and it changed, remote stayed the same, upload {} => {}", file.fullPath, folderPair.remoteFolderWithSeparator + relativePath)
            }
        }

        // Per-upload statistics are reset on the shared SyncState before each upload.
        syncState.uploadStartTime = System.currentTimeMillis()
        syncState.sessionTime = 0
        syncState.uploadSizeThisRound = 0
        syncState.lastUploadTime = 0

        if (!file.canRead()) {
            Logger2.warn("{} unreadable, either user just deleted it or something weird with file permissions", file.fullPath)
            syncEventDb.logEvent(folderPair, 403, file.path, null, file.length(), context.getString(R.string.message_file_unreadable))
            return
        }

        // A limit of 0 or below means no limit. Example: with a 100 MB limit a 150 MB file is
        // skipped with event 712.
        val uploadSizeLimit = if (onUnmeteredNetwork) folderPair.effectiveUploadSizeLimit() else folderPair.effectiveUploadSizeLimit3g()
        if (uploadSizeLimit > 0 && file.length() > uploadSizeLimit) {
            Logger2.warn("{} too large {}, skip", file.fullPath, Utils.formatSize(file.length()))
            syncEventDb.logEvent(folderPair, 712, file.path, null, file.length(), null)
            return
        }

        Logger2.debug("Instant uploading {} {} ...", file.name, Utils.formatSize(file.length()))
        val transfer = TransferProgress(syncState, false, file.fullPath, file.length())
        var uploadedRemoteFile: RemoteEntry?
        val size: Long = file.length()
        val now: Long = System.currentTimeMillis()
        try {
            // Any remote entry with the same hash is passed to uploadFile along with the file.
            val contentHashMatch = syncExecution.findRemoteEntryBySameHash(file)

            // A missing parent folder is created; if that also yields null, a RemoteException is
            // thrown.
            var remoteParentFolder = remoteConnection.getEntry(parentRemotePath)
            if (remoteParentFolder == null)
                remoteParentFolder = remoteConnection.createFolder(parentRemotePath)
            if (remoteParentFolder == null)
                throw RemoteException("Failed to find/create folder $parentRemotePath")

            uploadedRemoteFile = remoteConnection.uploadFile(remoteParentFolder, file, contentHashMatch) { progress ->
                updateTransferProgress(transfer, progress)
            }
        } catch (e: NonFatalRemoteException) {
            Logger2.error("Failed to upload {} => {}", file.fullPath, parentRemotePath, e)
            syncEventDb.log(remoteConnection.account, 102, e.localizedMessage)
            return
        } catch (e: RemoteException) {
            // A FileNotFoundException cause means the local file vanished during upload, so the
            // call returns quietly; any other RemoteException is rethrown and, inside uploadFiles,
            // stops the pool.
            if (e.cause is FileNotFoundException) {
                Logger2.warn("User deleted file under our feet {}", file.fullPath)
                return
            } else {
                throw e
            }
        } finally {
            // The transfer is finished on every path, including the early returns and rethrows
            // above.
            transfer.finish()
        }

        if (uploadedRemoteFile == null) {
            Logger2.error("Huh? Cannot fetch metadata for the file we just uploaded {} => {}", file.fullPath, folderPair.remoteFolderWithSeparator + relativePath)
            syncEventDb.logEvent(folderPair, 403, file.path, null, file.length(), context.getString(R.string.message_upload_verification_failed))
            return
        }

        // A size the server marks as inexact is accepted when larger than local, e.g. local 1000
        // and server 1024; a smaller inexact size or any exact mismatch fails verification with
        // event 403.
        var uploadedSizeMatches: Boolean
        val sizeDifference = uploadedRemoteFile.size - size
        if (!uploadedRemoteFile.isSizeExact && sizeDifference > 0) {
            Logger2.warn("File was uploaded successfully but server reports incorrect file size {} ({}) => {} ({})", file.fullPath, file.length(), folderPair.remoteFolderWithSeparator + relativePath, uploadedRemoteFile.size)
            uploadedSizeMatches = true
        } else {
            uploadedSizeMatches = uploadedRemoteFile.size == size
        }
        if (!uploadedSizeMatches) {
            Logger2.error("File was uploaded successfully but server reports bad file size {} ({}) => {} ({})", file.fullPath, file.length(), folderPair.remoteFolderWithSeparator + relativePath, uploadedRemoteFile.size)
            syncEventDb.logEvent(folderPair, 403, file.path, null, file.length(), context.getString(R.string.message_upload_verification_failed))
            return
        }

        syncState.uploadFiles++
        syncState.postState()

        // The record is looked up again and created if missing, then stores both sides and the
        // sync time.
        item = syncItemDb.findByLocal(file.parent, file.name)
        item = item ?: SyncItem()
        item.updateLocal(file)
        item.updateRemote(uploadedRemoteFile)
        item.updateSyncTime(System.currentTimeMillis())
        syncItemDb.saveItem(item)
        syncEventDb.logEvent(folderPair, 402, file.fullPath, uploadedRemoteFile.path, file.length(), null)
        Logger2.debug("Uploaded {} {} {}", file.name, Utils.formatSize(file.length()), Utils.formatSpeed(file.length() * 1000 / (System.currentTimeMillis() - now)))

        // With UPLOAD_THEN_DELETE and no wait set, the local file is deleted right after a
        // verified upload, its record is removed, and the deletion is counted and logged as event
        // 602.
        if (folderPair.syncMethod == SyncMethod.UPLOAD_THEN_DELETE && folderPair.waitBeforeDelete <= 0) {
            Logger2.debug("Deleting local {}", file.fullPath)
            file.delete()
            val item2 = syncItemDb.findByLocal(file.parent, file.name)
            if (item2 != null) syncItemDb.deleteItem(item2)
            syncState.localDeletedFiles++
            syncEventDb.logEvent(folderPair, 602, file.fullPath, null, size, null)
        }
    }
}
