/*
 * Runs the transfer and deletion phases of one sync pass for a single folder pair: downloading
 * remote entries, uploading local files, and deleting on either side, each gated by the pair's
 * sync method. downloadAll and uploadAll sort their lists, then hand each item to a fixed thread
 * pool whose size depends on whether the account supports parallel transfers; a task that fails
 * records its exception if none is recorded yet, and that exception is rethrown once the pool has
 * drained. Each transfer is checked for size and hash, stores the local–remote pairing in the sync
 * item database, logs an event code and bumps counters on the shared SyncState. Downloads also
 * receive the upload list and a conflict map, so a downloaded copy identical to a pending local
 * file removes that file from both.
 */
package com.cylenex.autosync.sync

import android.content.Context
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.SkipGoogleDocsRemoteException
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.autosync.util.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.compat.AppContext
import app.compat.ExternalStorage
import app.compat.Logger
import app.compat.RemoteConnection
import app.compat.RemoteEntry
import app.compat.StorageFile
import app.compat.StringTemplate
import app.compat.SyncItem
import app.compat.TransferProgress

/**
 * The public entry points take lists that the caller has already computed; this class only
 * executes them. isUpload does not mean the direction of a transfer: when true, both uploads and
 * downloads use the plain size-limit getters, and when false they use the 3g variants.
 */
class SyncExecution(
    private val syncEngine: SyncEngine,
    private val folderPair: FolderPair,
    private val syncItemDb: SyncItemDb,
    private val syncEventDb: SyncEventDb,
    private val isUpload: Boolean,
) {

    /**
     * Context is used only to resolve string resources for event messages and progress labels.
     */
    private val context: Context = AppContext.getContext()
    /**
     * A process-wide singleton, so the counters and paths written here are shared with every other
     * user of SyncState, and upload and download worker threads update it concurrently.
     */
    private val syncState: SyncState = SyncState.getInstance()
    /**
     * Most calls go through this cached connection; a few places read the account name through
     * syncEngine.getRemoteConnection() again.
     */
    private val remote: RemoteConnection = syncEngine.getRemoteConnection()

        // -------------------------------------------------------------------------
        // Main flow helpers
        // -------------------------------------------------------------------------
    /**
     * Check if a local file is eligible for upload (readable, not too large).
     * Ineligible files are reported to the sync event log.
     */
    private fun isFileEligible(file: StorageFile): Boolean {
        // An unreadable file is logged with event code 403 together with a user-facing message,
        // and it is left out of the upload queue without failing the sync.
        if (!file.canRead()) {
            Logger.warn(
                "{} unreadable, either user just deleted it or something weird with file permissions",
                file.getFullPath()
            )
            syncEventDb.logEvent(folderPair, 403, file.getDisplayPath(), null, file.length(), context.getString(R.string.message_file_unreadable))
            return false
        }
        // A limit of zero or below disables the size check. For example, a limit of 10,000,000
        // with a 12,000,000-byte file logs event code 712 and skips the file.
        val sizeLimit = if (isUpload) folderPair.getEffectiveUploadSizeLimit() else folderPair.getEffectiveUploadSizeLimit3g()
        if (sizeLimit > 0 && file.length() > sizeLimit) {
            Logger.warn("{} too large {}, skip", file.getFullPath(), Utils.formatSize(file.length()))
            syncEventDb.logEvent(folderPair, 712, file.getDisplayPath(), null, file.length(), null)
            return false
        }
        return true
    }

    /**
     * Deletes a file, or a directory and everything beneath it, and returns how many entries were
     * actually removed; directories count as well. A path that does not exist returns 0. Each
     * removed entry is also taken out of the media store and out of the sync item database, and
     * event code 602 is logged for it, so later passes do not treat it as a pending transfer.
     */
    private fun deleteLocalRecursive(file: StorageFile): Int {
        if (!file.exists()) {
            return 0
        }
        var count = 0
        if (file.isDirectory()) {
            val kids = file.listFiles()
            if (kids != null) {
                for (child in kids) {
                    if (child.isDirectory()) {
                        // Subdirectories recurse and report their own counts, so a tree with two
                        // files in one subfolder yields 2 + 1 for the subfolder, plus 1 for the
                        // top directory if it too is deleted.
                        count += deleteLocalRecursive(child)
                        continue
                    }
                    // When a child cannot be deleted, nothing is logged and it is not counted; the
                    // loop moves on to the next child.
                    if (child.delete()) {
                        Utils.removeFromMediaStore(File(child.getFullPath()))
                        Logger.debug("Deleted local file {}", child.getFullPath())
                        count++
                        val localItem = syncItemDb.findByLocal(child.getParent(), child.getName())
                        if (localItem != null) {
                            syncItemDb.deleteItem(localItem)
                        }
                        syncEventDb.logEvent(folderPair, 602, child.getFullPath(), null, -1L, null)
                    }
                }
            }
        }
        // Runs after the children have been processed, so a directory is only attempted once its
        // contents have been deleted.
        if (file.delete()) {
            Logger.debug("Deleted local file/dir {}", file.getFullPath())
            Utils.removeFromMediaStore(File(file.getFullPath()))
            val localItem = syncItemDb.findByLocal(file.getParent(), file.getName())
            if (localItem != null) {
                syncItemDb.deleteItem(localItem)
            }
            syncEventDb.logEvent(folderPair, 602, file.getFullPath(), null, -1L, null)
            count++
        }
        return count
    }

    @Throws(IOException::class)
    private fun resolveFalseConflict(
        entry: RemoteEntry,
        list: MutableList<StorageFile>,
        map: MutableMap<String, String?>,
    ) {
        // The map is keyed by the remote-relative path of a downloaded entry and gives the
        // relative path of a local file that conflicted with it. Entries with no mapping return
        // right away.
        val remoteRelPath = folderPair.remoteRelativePath(entry.getPath())
        // Locks on the upload list, which parallel download tasks share, so that reading the map,
        // removing the map entry and removing from the list happen as one step for each conflict.
        synchronized(list) {
            val localRelPath = map[remoteRelPath] ?: return
            val fileA = File(folderPair.getLocalFolder() + remoteRelPath)
            val fileB = File(folderPair.getLocalFolder() + localRelPath)
            // fileA is the freshly downloaded copy at the remote-relative location and fileB is
            // the conflicting local file. Only byte-identical files are treated as a false
            // conflict: fileB is deleted and forgotten so it is not uploaded as a duplicate.
            if (Utils.filesEqual(fileA, fileB)) {
                Logger.warn("False conflict detected: {}", fileB.path)
                StorageFile(fileB).delete()
                map.remove(remoteRelPath)
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.getFullPath() == fileB.path) {
                        // Removing straight from the list while iterating is only safe because the
                        // method returns immediately afterwards and never calls iterator.next()
                        // again.
                        list.remove(next)
                        return
                    }
                }
            }
        }
    }

    /**
     * Body of one pooled download. checkCancelled runs before any work so that cancelled queued
     * tasks exit quickly. The TransferProgress is closed in every case. Any exception that escapes
     * downloadWithErrorHandling is recorded in ref if none is recorded yet, and shutdownNow stops
     * the tasks that have not started, so one fatal error ends the whole download phase.
     */
    private fun runDownloadTask(
        entry: RemoteEntry,
        file: File,
        taskList: ArrayList<StorageFile>,
        map: MutableMap<String, String?>,
        ref: kotlin.jvm.internal.Ref.ObjectRef<Throwable>,
        executorService: java.util.concurrent.ExecutorService,
    ) {
        try {
            syncEngine.checkCancelled()
            val transfer = TransferProgress(syncState, true, entry.getPath(), entry.getSize())
            try {
                downloadWithErrorHandling(transfer, file, entry, taskList, map)
            } finally {
                transfer.close()
            }
        } catch (th: Exception) {
            Logger.error("Exception occurred while downloading {}", entry.getPath(), th)
            if (ref.element == null) {
                ref.element = th
            }
            executorService.shutdownNow()
        }
    }

    /**
     * Upload counterpart of runDownloadTask. The same cancellation check, progress closing and
     * first-error capture apply, with the folder cache passed on to uploadFile.
     */
    private fun runUploadTask(
        file: StorageFile,
        folderEntryCache: MutableMap<String, RemoteEntry>,
        ref: kotlin.jvm.internal.Ref.ObjectRef<Throwable>,
        executorService: java.util.concurrent.ExecutorService,
    ) {
        try {
            syncEngine.checkCancelled()
            val transfer = TransferProgress(syncState, false, file.getFullPath(), file.length())
            try {
                uploadFile(transfer, file, folderEntryCache)
            } finally {
                transfer.close()
            }
        } catch (th: Exception) {
            Logger.error("Exception occurred while uploading {}", file.getFullPath(), th)
            if (ref.element == null) {
                ref.element = th
            }
            executorService.shutdownNow()
        }
    }

    @Throws(Exception::class)
    private fun downloadFile(transfer: TransferProgress, entry: RemoteEntry, deleteRemoteAfterDownload: Boolean) {
        // Check download size limit
        val effectiveLimit = if (isUpload) folderPair.getEffectiveDownloadSizeLimit()
                             else folderPair.getEffectiveDownloadSizeLimit3g()
        // The limit is taken from the size-limit getter that isUpload selects; zero or below
        // disables it. An oversized entry logs event code 732 and returns normally, so the file is
        // skipped without an error.
        if (effectiveLimit > 0 && entry.getSize() > effectiveLimit) {
            Logger.warn("{} too large {}, skip", entry.getPath(), Utils.formatSize(entry.getSize()))
            syncEventDb.logEvent(folderPair, 732, null, entry.getPath(), entry.getSize(), null)
            return
        }

        // A negative free-space value skips both space checks below. The critical case throws a
        // plain Exception, which downloadWithErrorHandling does not catch, so it ends the whole
        // download phase.
        val freeSpace = Utils.getFreeSpace(folderPair.getLocalFolder())
        // Check free space - critical
        if (freeSpace >= 0 && freeSpace < 32 * 1024 * 1024) {
            val exceptionCritical = Exception("Device storage is almost full")
            Logger.error("Device storage is almost full, only {} bytes left", freeSpace)
            syncEventDb.logError(context.getString(R.string.message_storage_almost_full))
            throw exceptionCritical
        }

        // Check free space - not enough for this file
        if (freeSpace >= 0 && freeSpace < entry.getSize() + 32 * 1024 * 1024) {
            Logger.error("Not enough free space to store new file ({} bytes), only {} bytes left", entry.getSize(),
                freeSpace
            )
            val string = context.getString(R.string.message_not_enough_space_to_download_new_file)
            val formatSize = Utils.formatSize(entry.getSize())
            syncEventDb.logError(String.format(string, formatSize))
            throw NonFatalRemoteException("Not enough free space to save new file")
        }

        Logger.debug("Downloading {} {} bytes ...", entry.getPath(), entry.getSize())
        val currentTimeMillis = System.currentTimeMillis()
        // The final local path is resolved through the sync item database, so it may differ from a
        // plain join of folder and remote path.
        val resolveLocalPath = folderPair.resolveLocalPath(entry.getPath(), syncItemDb)
        val storageFile = StorageFile(resolveLocalPath)
        val parentFile = storageFile.parentFile()
        if (!parentFile.exists()) {
            // mkdirs can return false when another download thread has just created the same
            // folder, so the folder only counts as missing if it still does not exist afterwards.
            if (!parentFile.mkdirs() && !parentFile.exists()) {
                throw NonFatalRemoteException("Can't create local folder: " + parentFile.getFullPath())
            }
        } else if (!parentFile.isDirectory()) {
            throw NonFatalRemoteException("Expected this to be a folder but it is not: " + parentFile.getFullPath())
        }
        val onSdCard = ExternalStorage.isOnSdCard(parentFile.getFullPath())
        // Downloads go to a hidden temp name first so that a partial transfer never replaces the
        // real file. Off the SD card the temp file sits beside the target, which lets the later
        // rename stay within the same folder.
        val tempName = ".#" + storageFile.getName() + ".tmp"
        var tempFile = if (onSdCard) {
            // SD card targets are downloaded into a temp folder first; prefer the external one if it has room
            var tempDir = Utils.getExternalTempDir()
            if (tempDir != null) {
                val tempSpace = Utils.getFreeSpace(tempDir.path)
                // The external temp dir needs twice the file size plus 32 MB. For example, a 100
                // MB file needs 232 MB there, otherwise the internal temp dir is used. A
                // free-space value of zero or below keeps the external dir.
                if (tempSpace > 0 && tempSpace < entry.getSize() * 2 + 32 * 1024 * 1024) {
                    // Not enough space there, fall back to internal
                    tempDir = null
                }
            }
            val targetDir = tempDir ?: Utils.getInternalTempDir()
            File(targetDir, tempName)
        } else {
            File(parentFile.getFullPath(), tempName)
        }
        var reusedLocalCopy = false
        val remoteHash = entry.getHash()
        // If another synced item already has this remote hash and its local file still exists with
        // the same size and the same locally computed hash, that file is copied into the temp
        // location instead of downloading.
        if (remoteHash != null) {
            val sameHashItem = syncItemDb.findByRemoteHash(remoteHash)
            if (sameHashItem != null) {
                val sameHashFile = StorageFile(File(sameHashItem.getLocalRoot(), sameHashItem.getLocalName()!!))
                if (sameHashFile.exists() && sameHashFile.length() == entry.getSize()) {
                    val existingHash = remote.localHash(sameHashFile)
                    if (entry.getHash().equals(existingHash, ignoreCase = true)) {
                        reusedLocalCopy = true
                        Utils.copyFile(sameHashFile, tempFile)
                        Logger.debug("Reused local file with the same content hash: {}", sameHashFile.getFullPath())
                    }
                }
            }
        }
        // A null result from remote.download logs event code 502 and returns without throwing, so
        // the file is skipped quietly. The download is not attempted when a local copy was reused.
        if (!reusedLocalCopy && remote.download(entry, tempFile) { bytes -> reportDownloadProgress(transfer, bytes) } == null) {
            Logger.error("Failed to download {}", entry.getName())
            syncEventDb.logEvent(folderPair, 502, storageFile.getFullPath(), entry.getPath(), entry.getSize(), null)
            return
        }
        if (!tempFile.exists()) {
            val message = String.format(
                Locale.US,
                "Newly downloaded file should be stored in %s but we don't see it",
                tempFile.getPath()
            )
            Logger.error("{}", message)
            syncEventDb.logEvent(folderPair, 502, null, entry.getPath(), entry.getSize(), null)
            throw NonFatalRemoteException(message)
        }
        val length = tempFile.length()
        val size = entry.getSize() - length
        // size is the server-reported size minus the bytes on disk. Only when the server marks its
        // size as unreliable and reports more bytes than arrived is the mismatch just a warning,
        // and then the hash is not checked. Example: server 1000, disk 900, unreliable gives a
        // warning; server 900, disk 1000 still fails the strict check even when unreliable.
        if (!entry.isSizeReliable() && size > 0) {
            Logger.warn(
                "File was downloaded successfully but server reports incorrect file size {} ({}) => {} ({})",
                entry.getPath(),
                entry.getSize(),
                tempFile.path,
                length
            )
        } else {
            if (entry.getSize() != length) {
                val message = String.format(
                    Locale.US,
                    "The size of downloaded file %s is %d, but it should be %d",
                    tempFile.path,
                    length,
                    entry.getSize()
                )
                Logger.error("{}", message)
                syncEventDb.logEvent(folderPair, 502, null, entry.getPath(), entry.getSize(), null)
                throw NonFatalRemoteException(message)
            }
            if (entry.getHash() != null) {
                val downloadedHash = remote.localHash(StorageFile(tempFile))
                // A null local hash skips this comparison, so only a computed hash that differs
                // from the remote one rejects the file.
                if (downloadedHash != null && !entry.getHash().equals(downloadedHash, ignoreCase = true)) {
                    Logger.error("File content hash mismatch: {}. Expected: {}, actual: {}", entry.getName(), entry.getHash(), downloadedHash)
                    val nonFatalError = NonFatalRemoteException("File content hash mismatch")
                    throw nonFatalError
                }
            }
        }
        // An IOException while comparing counts as different content, so the temp file replaces
        // the target rather than being discarded.
        val isSame = try {
            Utils.sameContent(storageFile, tempFile)
        } catch (e: IOException) {
            Logger.error("Can't compare file contents: {} <=> {}", storageFile.getFullPath(), tempFile.path)
            false
        }
        // When the content is identical, the existing file and its timestamp are left untouched,
        // but the sync item and the success event below are still recorded.
        if (isSame) {
            Logger.debug("Downloaded file is same as local file {}", storageFile.getFullPath())
            tempFile.delete()
        } else {
            // SD card targets are written by streaming the temp file into the target's output
            // stream rather than renaming it, and the temp file is deleted whether or not the copy
            // succeeds.
            if (onSdCard) {
                if (storageFile.exists()) {
                    if (storageFile.delete()) {
                        Logger.debug("Deleted existing old {}", storageFile.getFullPath())
                        val localItem = syncItemDb.findByRemote(entry.getParentId(), entry.getName())
                        if (localItem != null) {
                            syncItemDb.deleteItem(localItem)
                        }
                    } else {
                        Logger.warn("Can't delete existing old {}", storageFile.getFullPath())
                    }
                }
                try {
                    Utils.copyStream(tempFile.inputStream(), storageFile.openOutputStream())
                } catch (e: Exception) {
                    throw NonFatalRemoteException(e)
                } finally {
                    tempFile.delete()
                }
                // Checks the written file against the length of the temp file, not against the
                // server size. A short copy is deleted so that a truncated file is never kept as
                // synced.
                if (storageFile.length() != length) {
                    storageFile.delete()
                    val message = "Can't save " + storageFile.getFullPath() + ", expected size: " + length +
                        " bytes, actual: " + storageFile.length() + " bytes"
                    Logger.error("{}", message)
                    throw NonFatalRemoteException(message)
                }
            } else {
                if (storageFile.exists()) {
                    storageFile.delete()
                }
                // The existing target is deleted before the rename, and the result of that delete
                // is not checked; a failed rename raises a NonFatalRemoteException for this file
                // only.
                if (!tempFile.renameTo(File(storageFile.getFullPath()))) {
                    val message = String.format(
                        Locale.US,
                        "Can't rename temp file to real filename after download: %s => %s",
                        tempFile.path,
                        storageFile.getFullPath()
                    )
                    Logger.error("{}", message)
                    throw NonFatalRemoteException(message)
                }
            }
            // A modified time of zero or below leaves the local timestamp as written. A failure to
            // set the time is only a warning.
            if (entry.getModifiedTime() > 0 && !storageFile.setLastModified(entry.getModifiedTime())) {
                Logger.warn("Fail to setLastModified for {}", storageFile.getFullPath())
            }
            Utils.scanMediaFile(File(storageFile.getFullPath()))
        }
        syncState.downloadFiles += 1
        // Reuses the existing record for this remote parent and name, or creates a new one, so
        // repeated downloads update a single row instead of adding duplicates.
        var itemByRemote = syncItemDb.findByRemote(entry.getParentId(), entry.getName())
        if (itemByRemote == null) {
            itemByRemote = SyncItem()
        }
        itemByRemote.setLocal(storageFile)
        itemByRemote.setRemote(entry)
        itemByRemote.setModified(System.currentTimeMillis())
        syncItemDb.saveItem(itemByRemote)
        syncEventDb.logEvent(folderPair, 501, storageFile.getFullPath(), entry.getPath(), entry.getSize(), null)
        // Remote deletion happens here only for DOWNLOAD_THEN_DELETE with no configured wait. A
        // NonFatalRemoteException from the delete is logged and does not undo the completed
        // download.
        if (deleteRemoteAfterDownload && folderPair.getWaitBeforeDelete() <= 0) {
            try {
                if (remote.findRemote(entry.getPath()) != null) {
                    remote.deleteRemote(entry.getPath())
                }
                val remoteItem = syncItemDb.findByRemote(entry.getParentId(), entry.getName())
                if (remoteItem != null) {
                    syncItemDb.deleteItem(remoteItem)
                }
                syncState.remoteDeletedFiles += 1
                syncEventDb.logEvent(folderPair, 601, null, entry.getPath(), entry.getSize(), null)
            } catch (e: NonFatalRemoteException) {
                Logger.error("Failed to delete remote {}", entry.getPath(), e)
                syncEventDb.logRaw(remote.account, 102, e.localizedMessage)
            }
        }
        val elapsed = System.currentTimeMillis() - currentTimeMillis
        // Elapsed time is clamped to at least 1 ms so the rate never divides by zero. Example:
        // 2,000,000 bytes in 500 ms gives 4,000,000 bytes per second.
        val formatSpeed = Utils.formatSpeed(storageFile.length() * 1000 / elapsed.coerceAtLeast(1))
        Logger.debug("Downloaded {} {} bytes {}ms {}", entry.getPath(), storageFile.length(), elapsed, formatSpeed)
    }

    private fun reportDownloadProgress(transfer: TransferProgress, bytes: Long) {
        transfer.report(bytes)
    }

    @Throws(Exception::class)
    private fun downloadWithErrorHandling(
        transfer: TransferProgress,
        file: File,
        entry: RemoteEntry,
        list: ArrayList<StorageFile>,
        map: MutableMap<String, String?>,
    ) {
        // The parent folder is used only in log messages.
        val parentFile = file.parentFile!!
        // Catch clauses are tried in order, so the specific remote exception types listed first
        // take precedence over RemoteException. FileNotFoundException extends IOException, so it
        // must come before the IOException clause.
        try {
            downloadFile(transfer, entry, folderPair.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE)
            resolveFalseConflict(entry, list, map)
        } catch (e: SkipGoogleDocsRemoteException) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentFile.path, e)
            syncEventDb.logEvent(folderPair, 734, null, entry.getPath(), entry.getSize(), e.localizedMessage)
        } catch (e: NonFatalRemoteException) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentFile.path, e)
            syncEventDb.logEvent(folderPair, 502, null, entry.getPath(), entry.getSize(), e.localizedMessage)
        } catch (e: RemoteException) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentFile.path, e)
            syncEventDb.logEvent(folderPair, 502, null, entry.getPath(), entry.getSize(), null)
            // Only a missing local file is tolerated here; other remote errors abort the sync
            if (e.cause !is FileNotFoundException) {
                throw e
            }
        } catch (e: FileNotFoundException) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentFile.path, e)
            syncEventDb.logEvent(folderPair, 502, null, entry.getPath(), entry.getSize(), null)
        } catch (e: IOException) {
            var message = e.message
            // Only a message of exactly three characters that starts with "4" and is not "401" is
            // swallowed. For example "404" and "403" skip the file, while "401", "4040", "500" and
            // a null message abort the sync.
            if (message != null && message != "401" && message.startsWith("4") && message.length == 3) {
                // A 4xx status other than 401 only skips this file
            } else {
                // Abort sync for other IOException during sync
                throw e
            }
        }
    }

    /**
     * Decides whether a remote name can be stored locally. An existing file is always accepted.
     */
    private fun isValidLocalName(file: File): Boolean {
        if (file.exists()) {
            return true
        }
        val name = file.name
        // Leading/trailing spaces, a trailing dot and line breaks are rejected outright
        if (
            name.startsWith(" ")
            || name.endsWith(" ")
            || name.endsWith(".")
            || name.contains("\n")
            || name.contains("\r")
        ) {
            return false
        }
        // Names made only of ASCII letters, digits, space, dot, dash and underscore are accepted
        // without touching the disk.
        if (SAFE_NAME_PATTERN.matcher(name).matches()) {
            return true
        }
        // Any other name is checked by creating a probe file ".#tst" plus the name in the local
        // root and then deleting it. A probe left over from earlier is deleted and the name is
        // accepted. If the local root is missing or is not a directory, the name is accepted
        // without a probe.
        val localFolder = File(folderPair.getLocalFolder())
        if (localFolder.exists() && localFolder.isDirectory) {
            val testFile = StorageFile(File(folderPair.getLocalFolder(), ".#tst$name"))
            if (testFile.exists()) {
                testFile.delete()
                return true
            }
            if (!ExternalStorage.createFile(testFile)) {
                Logger.error("Invalid filename {}, failed to create test file {}", file.path, testFile.getFullPath())
                return false
            }
            testFile.delete()
        }
        return true
    }

    @Throws(RemoteException::class)
    private fun uploadFile(
        transfer: TransferProgress,
        file: StorageFile,
        map: MutableMap<String, RemoteEntry>,
    ) {
        var uploadedEntry: RemoteEntry?
        val prepareUpload = remote.prepareUpload(file)
        Logger.debug("Uploading {} {} bytes ...", prepareUpload.getFullPath(), prepareUpload.length())
        val currentTimeMillis = System.currentTimeMillis()
        val remoteRelativePath = folderPair.toRemotePath(prepareUpload.getFullPath())
        // The parent of the full remote path is the key into the folder cache shared by all upload
        // tasks.
        val parent = File(folderPair.getRemoteFolderWithSeparator() + remoteRelativePath).parent!!
        val length = prepareUpload.length()
        try {
            // An existing remote entry with the same content, if any, is passed to remote.upload
            // together with the target folder.
            val downloadSameHashEntry = findRemoteEntryBySameHash(prepareUpload)
            var entry = map[parent]
            if (entry == null) {
                // Locking on the connection means only one task at a time looks up or creates a
                // folder. A task that missed the cache re-queries the server inside the lock and
                // finds a folder that another task has just created, instead of creating it twice.
                synchronized(remote) {
                    var folderEntry = remote.findRemote(parent)
                    if (folderEntry == null) {
                        folderEntry = remote.createFolder(parent)
                    }
                    if (folderEntry == null) {
                        throw RemoteException("Failed to find/create folder $parent")
                    }
                    map[parent] = folderEntry
                    entry = folderEntry
                }
            }
            uploadedEntry = remote.upload(entry as RemoteEntry, prepareUpload, downloadSameHashEntry) { bytes -> reportUploadProgress(transfer, bytes) }
        } catch (e: NonFatalRemoteException) {
            Logger.error("Failed to upload file {} => {}", prepareUpload.getFullPath(), parent, e)
            syncEventDb.logEvent(folderPair, 403, prepareUpload.getDisplayPath(), null, prepareUpload.length(), e.localizedMessage)
            return
        } catch (e: RemoteException) {
            // A FileNotFoundException cause means the local file vanished during upload; anything else aborts
            if (e.cause !is FileNotFoundException) {
                throw e
            }
            Logger.warn("User deleted file under our feet {}", prepareUpload.getFullPath(), e)
            syncEventDb.logEvent(folderPair, 101, prepareUpload.getDisplayPath(), null, prepareUpload.length(), context.getString(R.string.message_file_deleted_during_upload))
            return
        }
        // A null result from remote.upload is treated as a verification failure for this file
        // rather than as an error for the whole phase.
        if (uploadedEntry == null) {
            Logger.error("Huh? Cannot fetch metadata for the file we just uploaded {} => {}", prepareUpload.getFullPath(), folderPair.getRemoteFolderWithSeparator() + remoteRelativePath)
            syncEventDb.logEvent(folderPair, 403, prepareUpload.getDisplayPath(), null, prepareUpload.length(), context.getString(R.string.message_upload_verification_failed))
            return
        }
        val size = uploadedEntry.getSize() - length
        // Same size rule as for downloads: a larger but unreliable server size only warns, while
        // any other difference logs event code 403 and returns before the sync item is saved.
        if (!uploadedEntry.isSizeReliable() && size > 0) {
            Logger.warn(
                "File was uploaded successfully but server reports incorrect file size {} ({}) => {} ({})",
                prepareUpload.getFullPath(),
                prepareUpload.length(),
                folderPair.getRemoteFolderWithSeparator() + remoteRelativePath,
                uploadedEntry.getSize()
            )
        } else if (uploadedEntry.getSize() != length) {
            Logger.error(
                "File was uploaded successfully but server reports bad file size {} ({}) => {} ({})",
                prepareUpload.getFullPath(),
                prepareUpload.length(),
                folderPair.getRemoteFolderWithSeparator() + remoteRelativePath,
                uploadedEntry.getSize()
            )
            syncEventDb.logEvent(folderPair, 403, prepareUpload.getDisplayPath(), null, prepareUpload.length(), context.getString(R.string.message_upload_verification_failed))
            return
        }
        syncState.uploadFiles += 1
        syncState.postState()
        // Records are found by local parent and name, so a re-upload updates the same row.
        var itemByLocal = syncItemDb.findByLocal(prepareUpload.getParent(), prepareUpload.getName())
        if (itemByLocal == null) {
            itemByLocal = SyncItem()
        }
        itemByLocal.setLocal(prepareUpload)
        itemByLocal.setRemote(uploadedEntry)
        itemByLocal.setModified(System.currentTimeMillis())
        syncItemDb.saveItem(itemByLocal)
        syncEventDb.logEvent(folderPair, 401, prepareUpload.getFullPath(), uploadedEntry.getPath(), uploadedEntry.getSize(), null)
        val elapsed = System.currentTimeMillis() - currentTimeMillis
        val formatSpeed = Utils.formatSpeed(prepareUpload.length() * 1000 / elapsed.coerceAtLeast(1))
        Logger.debug("Uploaded {} {} bytes {}ms {}", prepareUpload.getFullPath(), prepareUpload.length(), elapsed, formatSpeed)
        // The local file is deleted only for UPLOAD_THEN_DELETE with no wait configured, and only
        // after the upload has been verified and recorded. The result of the delete is not checked
        // before the record is removed and counted.
        if (folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE && folderPair.getWaitBeforeDelete() <= 0) {
            Logger.debug("Deleting local {}", prepareUpload.getFullPath())
            prepareUpload.delete()
            val localItem = syncItemDb.findByLocal(prepareUpload.getParent(), prepareUpload.getName())
            if (localItem != null) {
                syncItemDb.deleteItem(localItem)
            }
            syncState.localDeletedFiles += 1
            syncEventDb.logEvent(folderPair, 602, prepareUpload.getFullPath(), null, prepareUpload.length(), null)
        }
    }

    private fun reportUploadProgress(transfer: TransferProgress, bytes: Long) {
        transfer.report(bytes)
    }

    @Throws(InterruptedException::class)
    fun downloadAll(
        toDownload: ArrayList<RemoteEntry>,
        toUploads: ArrayList<StorageFile>,
        conflicts: MutableMap<String, String?>,
    ) {
        // Returns without touching SyncState when the sync method does not download.
        if (!folderPair.getSyncMethod().canDownload()) return

        // Marks a download session and resets the per-round counters; uploadAll later zeros
        // sessionTime and sets uploadStartTime.
        syncState.sessionTime = System.currentTimeMillis()
        syncState.uploadStartTime = 0
        syncState.downloadSizeThisRound = 0
        syncState.downloadQueue = 0
        sortDownloadList(toDownload)

        // Uses the configured parallel download count only when the account supports parallel
        // downloads, otherwise a single worker, so transfers then run one at a time in sorted
        // order.
        val maxParallel = if (remote.account.supportsParallelDownloads) SyncSettings.getInstance().parallelDownloads else 1
        val executorService = java.util.concurrent.Executors.newFixedThreadPool(maxParallel)
        val ref = kotlin.jvm.internal.Ref.ObjectRef<Throwable>()
        for (entry in toDownload) {
            val file = File(folderPair.resolveLocalPath(entry.getPath(), syncItemDb))
            // Names containing "/" or failing the local name check log event code 502 with a
            // message naming the cloud and the file, and are never queued.
            if (entry.getName().contains("/") || !isValidLocalName(file)) {
                Logger.warn("Remote filename {} contains invalid chars, skip", entry.getName())
                val cloudName = syncEngine.getRemoteConnection().account.name
                syncEventDb.logEvent(folderPair, 502, null, entry.getPath(), entry.getSize(),
                    StringTemplate.from(context, R.string.message_invalid_remote_filename).put("cloud_name", cloudName).put("file_name", entry.getName()).format().toString())
            } else {
                // Each task receives the shared upload list and conflict map, which
                // resolveFalseConflict changes under the list's lock.
                executorService.execute {
                    runDownloadTask(entry, file, toUploads, conflicts, ref, executorService)
                }
            }
        }
        // shutdown lets queued tasks finish; a task that fails calls shutdownNow itself. After at
        // most 24 hours any tasks still running are interrupted, and the first recorded error is
        // rethrown only after the pool has drained.
        executorService.shutdown()
        executorService.awaitTermination(24, TimeUnit.HOURS)
        executorService.shutdownNow()
        syncState.postState()
        if (ref.element != null) throw ref.element!!
    }

    @Throws(InterruptedException::class)
    fun deleteLocalFiles(localToDelete: List<StorageFile>) {
        // Local deletion runs only for TWO_WAY, UPLOAD_THEN_DELETE and DOWNLOAD_MIRROR; every
        // other method ignores the list.
        if (folderPair.getSyncMethod() != SyncMethod.TWO_WAY
            && folderPair.getSyncMethod() != SyncMethod.UPLOAD_THEN_DELETE
            && folderPair.getSyncMethod() != SyncMethod.DOWNLOAD_MIRROR) return

        for (file in localToDelete) {
            // Cancellation is checked before each entry, so a cancel stops the run between
            // deletions rather than in the middle of one.
            syncEngine.checkCancelled()
            Logger.debug("Deleting local {}", file.getFullPath())
            syncState.localPath = context.getString(R.string.label_deleting_local_files)
            syncState.remotePath = file.getFullPath()
            syncState.postState()
            // A directory adds every removed descendant to the counter, not just 1.
            var deletedCount = deleteLocalRecursive(file)
            syncState.localDeletedFiles += deletedCount
            syncState.postState()
        }
    }

    @Throws(AuthRemoteException::class, InterruptedException::class)
    fun deleteRemoteFiles(remoteToDelete: List<RemoteEntry>) {
        // Remote deletion runs only for TWO_WAY, DOWNLOAD_THEN_DELETE and UPLOAD_MIRROR.
        if (folderPair.getSyncMethod() != SyncMethod.TWO_WAY
            && folderPair.getSyncMethod() != SyncMethod.DOWNLOAD_THEN_DELETE
            && folderPair.getSyncMethod() != SyncMethod.UPLOAD_MIRROR) return

        for (entry in remoteToDelete) {
            syncEngine.checkCancelled()
            Logger.debug("Deleting remote {}", entry.getPath())
            val currentTimeMillis = System.currentTimeMillis()
            val cloudName = syncEngine.getRemoteConnection().account.name
            syncState.localPath = StringTemplate.from(context, R.string.label_deleting_remote_files).put("cloud_name", cloudName).format().toString()
            syncState.remotePath = entry.getPath()
            syncState.postState()
            try {
                // An entry that can no longer be found is not deleted again but is still removed
                // from the database and counted. Permanent deletion is used only when the account
                // supports it and the folder pair enables it.
                if (remote.findRemote(entry.getPath()) != null) {
                    if (remote.account.supportsPermanentDelete() && folderPair.getRemotePermanentDelete()) {
                        remote.deletePermanently(entry.getPath())
                    } else {
                        remote.deleteRemote(entry.getPath())
                    }
                }
            } catch (e: NonFatalRemoteException) {
                Logger.error("Failed to delete remote {}", entry.getPath(), e)
                syncEventDb.logEvent(folderPair, 102, null, entry.getPath(), entry.getSize(), "Failed to delete (${e.localizedMessage})")
                continue
            }
            val localItem = syncItemDb.findByRemote(entry.getParentId(), entry.getName())
            if (localItem != null) {
                syncItemDb.deleteItem(localItem)
            }
            syncEventDb.logEvent(folderPair, 601, null, entry.getPath(), entry.getSize(), null)
            Logger.debug("Deleted remote {} {}ms", entry.getPath(), System.currentTimeMillis() - currentTimeMillis)
            syncState.remoteDeletedFiles += 1
            syncState.postState()
        }
    }

    @Throws(InterruptedException::class)
    fun uploadAll(toUpload: ArrayList<StorageFile>) {
        // Returns without touching SyncState when the sync method does not upload.
        if (!folderPair.getSyncMethod().canUpload()) return

        syncState.uploadStartTime = System.currentTimeMillis()
        syncState.sessionTime = 0
        syncState.uploadSizeThisRound = 0
        syncState.lastUploadTime = 0
        sortUploadList(toUpload)
        // The folder cache is created per run and shared by all upload tasks, so each remote
        // folder is looked up or created about once.
        val folderEntryCache = HashMap<String, RemoteEntry>()
        val maxParallel = if (remote.account.supportsParallelUploads) SyncSettings.getInstance().parallelUploads else 1
        val executorService = java.util.concurrent.Executors.newFixedThreadPool(maxParallel)
        val ref = kotlin.jvm.internal.Ref.ObjectRef<Throwable>()
        for (file in toUpload) {
            // Ineligible files are filtered out and logged here, before any worker is queued.
            if (!isFileEligible(file)) continue
            executorService.execute { runUploadTask(file, folderEntryCache, ref, executorService) }
        }
        // Same drain-then-rethrow sequence as downloadAll.
        executorService.shutdown()
        executorService.awaitTermination(24, TimeUnit.HOURS)
        executorService.shutdownNow()
        syncState.postState()
        if (ref.element != null) throw ref.element!!
    }

    /**
     * Looks for an entry already on the server with the same bytes as this local file. Returns
     * null unless a remote entry is found whose size and hash both match.
     */
    fun findRemoteEntryBySameHash(file: StorageFile): RemoteEntry? {
        // A size lookup in the database runs first, so the file is hashed only when some known
        // item has exactly this length.
        if (syncItemDb.findBySize(file.length()) == null) {
            return null
        }
        val hashHex = remote.localHash(file)
        if (hashHex != null) {
            val sameHashItem = syncItemDb.findByRemoteHash(hashHex)
            if (sameHashItem != null) {
                val path = File(sameHashItem.getRemoteRoot(), sameHashItem.getRemoteName()!!).path
                try {
                    val remoteEntry = remote.findRemote(path)
                    // The database record alone is not trusted: the remote entry is fetched again,
                    // and its size and case-insensitive hash must still match the local file.
                    if (remoteEntry != null && remoteEntry.getSize() == file.length() && hashHex.equals(remoteEntry.getHash(), ignoreCase = true)) {
                        return remoteEntry
                    }
                } catch (e: RemoteException) {
                    Logger.error("Can't fetch RemoteEntry for {}", path, e)
                }
            }
        }
        return null
    }

    companion object {

        /**
         * Allow-list for the disk-free fast path in isValidLocalName.
         */
        private val SAFE_NAME_PATTERN = java.util.regex.Pattern.compile("^[-_. a-zA-Z0-9]+$")

        // Files under 32 MB are ordered by path; larger ones go by size, smallest first
        private fun sortDownloadList(list: ArrayList<RemoteEntry>) = list.sortWith { a, b ->
            val aSize: Long = a.getSize()
            val bSize: Long = b.getSize()
            when {
                (aSize < 32 * 1024 * 1024) && (bSize < 32 * 1024 * 1024) -> a.getPath().compareTo(b.getPath(), true)
                aSize == bSize -> a.getPath().compareTo(b.getPath(), true)
                aSize < bSize -> -1
                else -> 1
            }
        }

        /**
         * Same ordering as sortDownloadList, using local length and full local path.
         */
        private fun sortUploadList(list: ArrayList<StorageFile>) = list.sortWith { a, b ->
            val aSize = a.length()
            val bSize = b.length()
            when {
                (aSize < 32 * 1024 * 1024) && (bSize < 32 * 1024 * 1024) -> a.getFullPath().compareTo(b.getFullPath(), true)
                aSize == bSize -> a.getFullPath().compareTo(b.getFullPath(), true)
                aSize < bSize -> -1
                else -> 1
            }
        }
    }
}
