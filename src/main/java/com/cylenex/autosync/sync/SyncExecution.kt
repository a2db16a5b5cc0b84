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
 * Runs one folder pair's transfer and delete passes. isUpload selects which pair of size limits
 * applies.
 */
class SyncExecution(
    private val syncEngine: SyncEngine,
    private val folderPair: FolderPair,
    private val syncItemDb: SyncItemDb,
    private val syncEventDb: SyncEventDb,
    private val isUpload: Boolean,
) {

    /**
     * These fields are fixed when the object is built. The remote connection is shared by every
     * worker thread in a pass.
     */
    private val context: Context = AppContext.getContext()
    private val syncState: SyncState = SyncState.getInstance()
    private val remote: RemoteConnection = syncEngine.remoteConnection

        // -------------------------------------------------------------------------
        // Main flow helpers
        // -------------------------------------------------------------------------
    /**
     * Check if a local file is eligible for upload (readable, not too large).
     * Ineligible files are reported to the sync event log.
     */
    private fun isFileEligible(file: StorageFile): Boolean {
        if (!file.canRead()) {
            Logger.warn(
                "{} unreadable, either user just deleted it or something weird with file permissions",
                file.fullPath
            )
            syncEventDb.logEvent(folderPair, 403, file.fullPath, null, file.length(), context.getString(R.string.message_file_unreadable))
            return false
        }
        // The isUpload flag chooses between the normal upload limit and the 3g upload limit. A
        // limit of zero or less disables the size check.
        val sizeLimit = if (isUpload) folderPair.effectiveUploadSizeLimit() else folderPair.effectiveUploadSizeLimit3g()
        if (sizeLimit > 0 && file.length() > sizeLimit) {
            Logger.warn("{} too large {}, skip", file.fullPath, Utils.formatSize(file.length()))
            syncEventDb.logEvent(folderPair, 712, file.fullPath, null, file.length(), null)
            return false
        }
        return true
    }

    /**
     * Returns how many entries were deleted, counting the folder itself. For example, a folder
     * holding two files returns 3. Each deleted entry also loses its media-store record and sync
     * item, and gets an event.
     */
    private fun deleteLocalRecursive(file: StorageFile): Int {
        if (!file.exists()) {
            return 0
        }
        var count = 0
        if (file.isDirectory()) {
            // A null listing leaves the children in place. The folder delete below then only
            // succeeds if the folder is already empty.
            val kids = file.listFiles()
            if (kids != null) {
                for (child in kids) {
                    if (child.isDirectory()) {
                        count += deleteLocalRecursive(child)
                        continue
                    }
                    if (child.delete()) {
                        Utils.removeFromMediaStore(File(child.fullPath))
                        Logger.debug("Deleted local file {}", child.fullPath)
                        count++
                        val localItem = syncItemDb.findByLocal(child.parent, child.name)
                        if (localItem != null) {
                            syncItemDb.deleteItem(localItem)
                        }
                        syncEventDb.logEvent(folderPair, 602, child.fullPath, null, -1L, null)
                    }
                }
            }
        }
        if (file.delete()) {
            Logger.debug("Deleted local file/dir {}", file.fullPath)
            Utils.removeFromMediaStore(File(file.fullPath))
            val localItem = syncItemDb.findByLocal(file.parent, file.name)
            if (localItem != null) {
                syncItemDb.deleteItem(localItem)
            }
            syncEventDb.logEvent(folderPair, 602, file.fullPath, null, -1L, null)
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
        val remoteRelPath = folderPair.getRemoteRelativePath(entry.path)
        // The map links a remote relative path to the relative path of a conflicting local copy. A
        // path with no entry means there is no conflict to check.
        val localRelPath = map[remoteRelPath] ?: return
        val fileA = File(folderPair.localFolderWithSeparator + remoteRelPath)
        val fileB = File(folderPair.localFolderWithSeparator + localRelPath)
        // When the two local files have identical content, the conflict copy is deleted and
        // dropped from the map. It is also removed from the upload list so it is not uploaded.
        if (Utils.filesEqual(fileA, fileB)) {
            Logger.warn("False conflict detected: {}", fileB.path)
            StorageFile(fileB).delete()
            map.remove(remoteRelPath)
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.fullPath == fileB.path) {
                    // Removing through the list while iterating is only acceptable because the
                    // method returns at once, so iteration never resumes.
                    list.remove(next)
                    return
                }
            }
        }
    }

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
            val transfer = TransferProgress(syncState, true, entry.path, entry.size)
            try {
                downloadWithErrorHandling(transfer, file, entry, taskList, map)
            } finally {
                transfer.detach()
            }
        } catch (th: Exception) {
            Logger.error("Exception occurred while downloading {}", entry.path, th)
            if (ref.element == null) {
                ref.element = th
            }
            executorService.shutdownNow()
        }
    }

    private fun runUploadTask(
        file: StorageFile,
        folderEntryCache: MutableMap<String, RemoteEntry>,
        ref: kotlin.jvm.internal.Ref.ObjectRef<Throwable>,
        executorService: java.util.concurrent.ExecutorService,
    ) {
        try {
            syncEngine.checkCancelled()
            val transfer = TransferProgress(syncState, false, file.fullPath, file.length())
            try {
                uploadFile(transfer, file, folderEntryCache)
            } finally {
                transfer.detach()
            }
        } catch (th: Exception) {
            // The upload path mirrors the download path: the first failure is kept, and the rest
            // of the pool is shut down.
            Logger.error("Exception occurred while uploading {}", file.fullPath, th)
            if (ref.element == null) {
                ref.element = th
            }
            executorService.shutdownNow()
        }
    }

    @Throws(Exception::class)
    private fun downloadFile(transfer: TransferProgress, entry: RemoteEntry, deleteRemoteAfterDownload: Boolean) {
        // Check download size limit
        val effectiveLimit = if (isUpload) folderPair.effectiveDownloadSizeLimit()
                             else folderPair.effectiveDownloadSizeLimit3g()
        if (effectiveLimit > 0 && entry.size > effectiveLimit) {
            Logger.warn("{} too large {}, skip", entry.path, Utils.formatSize(entry.size))
            syncEventDb.logEvent(folderPair, 732, null, entry.path, entry.size, null)
            return
        }

        val freeSpace = Utils.getFreeSpace(folderPair.localFolderWithSeparator)
        // Check free space - critical
        if (freeSpace >= 0 && freeSpace < 32 * 1024 * 1024) {
            val exceptionCritical = Exception("Device storage is almost full")
            Logger.error("Device storage is almost full, only {} bytes left", freeSpace)
            syncEventDb.logError(context.getString(R.string.message_storage_almost_full))
            throw exceptionCritical
        }

        // Check free space - not enough for this file
        if (freeSpace >= 0 && freeSpace < entry.size + 32 * 1024 * 1024) {
            Logger.error("Not enough free space to store new file ({} bytes), only {} bytes left", entry.size,
                freeSpace
            )
            val string = context.getString(R.string.message_not_enough_space_to_download_new_file)
            val formatSize = Utils.formatSize(entry.size)
            syncEventDb.logError(String.format(string, formatSize))
            throw NonFatalRemoteException("Not enough free space to save new file")
        }

        Logger.debug("Downloading {} {} bytes ...", entry.path, entry.size)
        val currentTimeMillis = System.currentTimeMillis()
        val resolveLocalPath = folderPair.resolveLocalPath(entry.path, syncItemDb)
        val storageFile = StorageFile(resolveLocalPath)
        val parentFile = storageFile.parentFile
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs() && !parentFile.exists()) {
                throw NonFatalRemoteException("Can't create local folder: " + parentFile.fullPath)
            }
        } else if (!parentFile.isDirectory()) {
            throw NonFatalRemoteException("Expected this to be a folder but it is not: " + parentFile.fullPath)
        }
        val onSdCard = ExternalStorage.isOnSdCard(parentFile.fullPath)
        // The ".#" prefix and ".tmp" suffix keep a partial download apart from the real name. Off
        // the SD card it sits beside the target, so the later rename stays on one volume.
        val tempName = ".#" + storageFile.name + ".tmp"
        var tempFile = if (onSdCard) {
            // SD card targets are downloaded into a temp folder first; prefer the external one if it has room
            var tempDir = Utils.getExternalTempDir()
            if (tempDir != null) {
                val tempSpace = Utils.getFreeSpace(tempDir.path)
                // Staging on an SD card needs room for the temp copy and the final copy, plus
                // headroom. For a 10 MiB file, the external temp dir needs at least 52 MiB (10 * 2
                // + 32). A reported space of zero or less keeps the external dir.
                if (tempSpace > 0 && tempSpace < entry.size * 2 + 32 * 1024 * 1024) {
                    // Not enough space there, fall back to internal
                    tempDir = null
                }
            }
            val targetDir = tempDir ?: Utils.getInternalTempDir()
            File(targetDir, tempName)
        } else {
            File(parentFile.fullPath, tempName)
        }
        var reusedLocalCopy = false
        val remoteHash = entry.contentHash
        if (remoteHash != null) {
            // If a synced item already has this remote hash, its local copy is reused instead of
            // downloading again. It is reused only when the length and the recomputed local hash
            // both match.
            val sameHashItem = syncItemDb.findByRemoteHash(remoteHash)
            if (sameHashItem != null) {
                val sameHashFile = StorageFile(File(sameHashItem.localParentFolder, sameHashItem.localFilename!!))
                if (sameHashFile.exists() && sameHashFile.length() == entry.size) {
                    val existingHash = remote.computeContentHash(sameHashFile)
                    if (entry.contentHash.equals(existingHash, ignoreCase = true)) {
                        reusedLocalCopy = true
                        Utils.copyFile(sameHashFile, tempFile)
                        Logger.debug("Reused local file with the same content hash: {}", sameHashFile.fullPath)
                    }
                }
            }
        }
        // A null result from download is treated as a failed transfer. The failure is logged and
        // the file is skipped without throwing, so other downloads continue.
        if (!reusedLocalCopy && remote.downloadFile(entry, tempFile) { bytes -> reportDownloadProgress(transfer, bytes) } == null) {
            Logger.error("Failed to download {}", entry.name)
            syncEventDb.logEvent(folderPair, 502, storageFile.fullPath, entry.path, entry.size, null)
            return
        }
        if (!tempFile.exists()) {
            val message = String.format(
                Locale.US,
                "Newly downloaded file should be stored in %s but we don't see it",
                tempFile.path
            )
            Logger.error("{}", message)
            syncEventDb.logEvent(folderPair, 502, null, entry.path, entry.size, null)
            throw NonFatalRemoteException(message)
        }
        val length = tempFile.length()
        val size = entry.size - length
        // A server size that is flagged unreliable and is larger than the bytes received is
        // tolerated. The size and hash checks below are skipped in that case. Any other size
        // difference fails the file.
        if (!entry.isSizeExact && size > 0) {
            Logger.warn(
                "File was downloaded successfully but server reports incorrect file size {} ({}) => {} ({})",
                entry.path,
                entry.size,
                tempFile.path,
                length
            )
        } else {
            if (entry.size != length) {
                val message = String.format(
                    Locale.US,
                    "The size of downloaded file %s is %d, but it should be %d",
                    tempFile.path,
                    length,
                    entry.size
                )
                Logger.error("{}", message)
                syncEventDb.logEvent(folderPair, 502, null, entry.path, entry.size, null)
                throw NonFatalRemoteException(message)
            }
            if (entry.contentHash != null) {
                val downloadedHash = remote.computeContentHash(StorageFile(tempFile))
                // A null local hash skips the comparison. Only a real mismatch rejects the
                // download.
                if (downloadedHash != null && !entry.contentHash.equals(downloadedHash, ignoreCase = true)) {
                    Logger.error("File content hash mismatch: {}. Expected: {}, actual: {}", entry.name, entry.contentHash, downloadedHash)
                    val nonFatalError = NonFatalRemoteException("File content hash mismatch")
                    throw nonFatalError
                }
            }
        }
        // When the new content equals the existing file, the temp copy is discarded. The local
        // file is left untouched and keeps its modification time. A failed comparison counts as
        // "different", so the file is replaced.
        val isSame = try {
            Utils.sameContent(storageFile, tempFile)
        } catch (e: IOException) {
            Logger.error("Can't compare file contents: {} <=> {}", storageFile.fullPath, tempFile.path)
            false
        }
        if (isSame) {
            Logger.debug("Downloaded file is same as local file {}", storageFile.fullPath)
            tempFile.delete()
        } else {
            // On an SD card the temp file lives in another directory, so it is copied rather than
            // renamed. The old target is deleted first, and its sync item goes with it.
            if (onSdCard) {
                if (storageFile.exists()) {
                    if (storageFile.delete()) {
                        Logger.debug("Deleted existing old {}", storageFile.fullPath)
                        val localItem = syncItemDb.findByRemote(entry.parentPath, entry.name)
                        if (localItem != null) {
                            syncItemDb.deleteItem(localItem)
                        }
                    } else {
                        Logger.warn("Can't delete existing old {}", storageFile.fullPath)
                    }
                }
                try {
                    Utils.copyStream(tempFile.inputStream(), storageFile.openOutputStream())
                } catch (e: Exception) {
                    throw NonFatalRemoteException(e)
                } finally {
                    // The temp file is removed whether or not the copy succeeded, so a failed copy
                    // leaves no stale staging file.
                    tempFile.delete()
                }
                // A short copy is discarded, so a truncated file is never kept under the real
                // name.
                if (storageFile.length() != length) {
                    storageFile.delete()
                    val message = "Can't save " + storageFile.fullPath + ", expected size: " + length +
                        " bytes, actual: " + storageFile.length() + " bytes"
                    Logger.error("{}", message)
                    throw NonFatalRemoteException(message)
                }
            } else {
                if (storageFile.exists()) {
                    storageFile.delete()
                }
                // Here the temp file is in the target's own folder, so a rename replaces the old
                // file without copying the data again.
                if (!tempFile.renameTo(File(storageFile.fullPath))) {
                    val message = String.format(
                        Locale.US,
                        "Can't rename temp file to real filename after download: %s => %s",
                        tempFile.path,
                        storageFile.fullPath
                    )
                    Logger.error("{}", message)
                    throw NonFatalRemoteException(message)
                }
            }
            // A modification time of zero or less from the server is not applied.
            if (entry.modifiedTime > 0 && !storageFile.setLastModified(entry.modifiedTime)) {
                Logger.warn("Fail to setLastModified for {}", storageFile.fullPath)
            }
            Utils.scanMediaFile(File(storageFile.fullPath))
        }
        syncState.downloadFiles += 1
        // The sync item is looked up by remote parent and name, and created if absent. It is saved
        // after the file is in place, so the database only records completed downloads.
        var itemByRemote = syncItemDb.findByRemote(entry.parentPath, entry.name)
        if (itemByRemote == null) {
            itemByRemote = SyncItem()
        }
        itemByRemote.updateLocal(storageFile)
        itemByRemote.updateRemote(entry)
        itemByRemote.syncTime = System.currentTimeMillis()
        syncItemDb.saveItem(itemByRemote)
        syncEventDb.logEvent(folderPair, 501, storageFile.fullPath, entry.path, entry.size, null)
        // Removing the remote copy right after download happens only when no wait is configured. A
        // NonFatalRemoteException here is logged, and the download still counts as done.
        if (deleteRemoteAfterDownload && folderPair.waitBeforeDelete <= 0) {
            try {
                if (remote.getEntryMetadata(entry.path) != null) {
                    remote.deleteEntry(entry.path)
                }
                val remoteItem = syncItemDb.findByRemote(entry.parentPath, entry.name)
                if (remoteItem != null) {
                    syncItemDb.deleteItem(remoteItem)
                }
                syncState.remoteDeletedFiles += 1
                syncEventDb.logEvent(folderPair, 601, null, entry.path, entry.size, null)
            } catch (e: NonFatalRemoteException) {
                Logger.error("Failed to delete remote {}", entry.path, e)
                syncEventDb.log(remote.remoteAccount, 102, e.localizedMessage)
            }
        }
        val elapsed = System.currentTimeMillis() - currentTimeMillis
        // coerceAtLeast(1) avoids dividing by zero on very fast transfers. For example, 2,000,000
        // bytes in 500 ms is reported as 4,000,000 bytes per second.
        val formatSpeed = Utils.formatSpeed(storageFile.length() * 1000 / elapsed.coerceAtLeast(1))
        Logger.debug("Downloaded {} {} bytes {}ms {}", entry.path, storageFile.length(), elapsed, formatSpeed)
    }

    private fun reportDownloadProgress(transfer: TransferProgress, bytes: Long) {
        transfer.progress = bytes
    }

    @Throws(Exception::class)
    private fun downloadWithErrorHandling(
        transfer: TransferProgress,
        file: File,
        entry: RemoteEntry,
        list: ArrayList<StorageFile>,
        map: MutableMap<String, String?>,
    ) {
        // This assumes the target path always has a parent folder.
        val parentFile = file.parentFile!!
        try {
            downloadFile(transfer, entry, folderPair.syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE)
            // This runs only after a download that did not throw. The conflicting local copy is
            // resolved against the file just written.
            resolveFalseConflict(entry, list, map)
        } catch (e: SkipGoogleDocsRemoteException) {
            Logger.error("Failed to download file {} => {}", entry.path, parentFile.path, e)
            syncEventDb.logEvent(folderPair, 734, null, entry.path, entry.size, e.localizedMessage)
        } catch (e: NonFatalRemoteException) {
            Logger.error("Failed to download file {} => {}", entry.path, parentFile.path, e)
            syncEventDb.logEvent(folderPair, 502, null, entry.path, entry.size, e.localizedMessage)
        } catch (e: RemoteException) {
            Logger.error("Failed to download file {} => {}", entry.path, parentFile.path, e)
            syncEventDb.logEvent(folderPair, 502, null, entry.path, entry.size, null)
            // Only a missing local file is tolerated here; other remote errors abort the sync
            if (e.cause !is FileNotFoundException) {
                throw e
            }
        } catch (e: FileNotFoundException) {
            Logger.error("Failed to download file {} => {}", entry.path, parentFile.path, e)
            syncEventDb.logEvent(folderPair, 502, null, entry.path, entry.size, null)
        } catch (e: IOException) {
            var message = e.message
            // The message is treated as an HTTP status. Exactly three characters starting with
            // "4", other than "401", skips the file. For example, "404" is skipped, while "401",
            // "500" or a null message aborts.
            if (message != null && message != "401" && message.startsWith("4") && message.length == 3) {
                // A 4xx status other than 401 only skips this file
            } else {
                // Abort sync for other IOException during sync
                throw e
            }
        }
    }

    /**
     * Existing files always pass. Names without the rejected edge characters, and matching only
     * letters, digits, space, "-", "_" and ".", also pass without touching the disk. Other names
     * are probed by creating ".#tst" + name in the local folder.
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
        if (SAFE_NAME_PATTERN.matcher(name).matches()) {
            return true
        }
        val localFolder = File(folderPair.localFolderWithSeparator)
        if (localFolder.exists() && localFolder.isDirectory) {
            val testFile = StorageFile(File(folderPair.localFolderWithSeparator, ".#tst$name"))
            // A probe file left over from an earlier run proves the name is creatable. It is
            // deleted and the name is accepted.
            if (testFile.exists()) {
                testFile.delete()
                return true
            }
            if (!ExternalStorage.createFile(testFile)) {
                Logger.error("Invalid filename {}, failed to create test file {}", file.path, testFile.fullPath)
                return false
            }
        }
        // When the local folder does not exist or is not a directory, no probe runs and the name
        // is accepted.
        return true
    }

    @Throws(RemoteException::class)
    private fun uploadFile(
        transfer: TransferProgress,
        file: StorageFile,
        map: MutableMap<String, RemoteEntry>,
    ) {
        var uploadedEntry: RemoteEntry?
        val prepareUpload = remote.resolveLocalFile(file)
        Logger.debug("Uploading {} {} bytes ...", prepareUpload.fullPath, prepareUpload.length())
        val currentTimeMillis = System.currentTimeMillis()
        val remoteRelativePath = folderPair.getLocalRelativePath(prepareUpload.fullPath)
        val parent = File(folderPair.remoteFolderWithSeparator + remoteRelativePath).parent!!
        val length = prepareUpload.length()
        try {
            val downloadSameHashEntry = findRemoteEntryBySameHash(prepareUpload)
            var entry = map[parent]
            if (entry == null) {
                // Locking on the connection keeps parallel uploads into one new folder from each
                // creating it. The created folder is cached by its remote path.
                synchronized(remote) {
                    var folderEntry = remote.getEntryMetadata(parent)
                    if (folderEntry == null) {
                        folderEntry = remote.createFolder(parent)
                    }
                    if (folderEntry == null) {
                        // A null folder after both the find and the create aborts the whole upload
                        // pass, not just this file.
                        throw RemoteException("Failed to find/create folder $parent")
                    }
                    map[parent] = folderEntry
                    entry = folderEntry
                }
            }
            // A remote entry with the same content hash, when found, is passed to upload along
            // with the file.
            uploadedEntry = remote.uploadFile(entry as RemoteEntry, prepareUpload, downloadSameHashEntry) { bytes -> reportUploadProgress(transfer, bytes) }
        } catch (e: NonFatalRemoteException) {
            Logger.error("Failed to upload file {} => {}", prepareUpload.fullPath, parent, e)
            syncEventDb.logEvent(folderPair, 403, prepareUpload.fullPath, null, prepareUpload.length(), e.localizedMessage)
            return
        } catch (e: RemoteException) {
            // A FileNotFoundException cause means the local file vanished during upload; anything else aborts
            if (e.cause !is FileNotFoundException) {
                throw e
            }
            Logger.warn("User deleted file under our feet {}", prepareUpload.fullPath, e)
            syncEventDb.logEvent(folderPair, 101, prepareUpload.fullPath, null, prepareUpload.length(), context.getString(R.string.message_file_deleted_during_upload))
            return
        }
        // A null result means the upload could not be confirmed. It is logged as a failed upload,
        // and no sync item is written.
        if (uploadedEntry == null) {
            Logger.error("Huh? Cannot fetch metadata for the file we just uploaded {} => {}", prepareUpload.fullPath, folderPair.remoteFolderWithSeparator + remoteRelativePath)
            syncEventDb.logEvent(folderPair, 403, prepareUpload.fullPath, null, prepareUpload.length(), context.getString(R.string.message_upload_verification_failed))
            return
        }
        val size = uploadedEntry.size - length
        // A server size flagged unreliable and larger than the local length is only warned about.
        // Any other mismatch is logged as a verification failure, and no sync item is saved.
        if (!uploadedEntry.isSizeExact && size > 0) {
            Logger.warn(
                "File was uploaded successfully but server reports incorrect file size {} ({}) => {} ({})",
                prepareUpload.fullPath,
                prepareUpload.length(),
                folderPair.remoteFolderWithSeparator + remoteRelativePath,
                uploadedEntry.size
            )
        } else if (uploadedEntry.size != length) {
            Logger.error(
                "File was uploaded successfully but server reports bad file size {} ({}) => {} ({})",
                prepareUpload.fullPath,
                prepareUpload.length(),
                folderPair.remoteFolderWithSeparator + remoteRelativePath,
                uploadedEntry.size
            )
            syncEventDb.logEvent(folderPair, 403, prepareUpload.fullPath, null, prepareUpload.length(), context.getString(R.string.message_upload_verification_failed))
            return
        }
        syncState.uploadFiles += 1
        syncState.postState()
        var itemByLocal = syncItemDb.findByLocal(prepareUpload.parent, prepareUpload.name)
        if (itemByLocal == null) {
            itemByLocal = SyncItem()
        }
        itemByLocal.updateLocal(prepareUpload)
        itemByLocal.updateRemote(uploadedEntry)
        itemByLocal.syncTime = System.currentTimeMillis()
        syncItemDb.saveItem(itemByLocal)
        syncEventDb.logEvent(folderPair, 401, prepareUpload.fullPath, uploadedEntry.path, uploadedEntry.size, null)
        val elapsed = System.currentTimeMillis() - currentTimeMillis
        val formatSpeed = Utils.formatSpeed(prepareUpload.length() * 1000 / elapsed.coerceAtLeast(1))
        Logger.debug("Uploaded {} {} bytes {}ms {}", prepareUpload.fullPath, prepareUpload.length(), elapsed, formatSpeed)
        // The local file is removed right after a confirmed upload only when no wait is
        // configured. Its sync item is dropped with it.
        if (folderPair.syncMethod == SyncMethod.UPLOAD_THEN_DELETE && folderPair.waitBeforeDelete <= 0) {
            Logger.debug("Deleting local {}", prepareUpload.fullPath)
            prepareUpload.delete()
            val localItem = syncItemDb.findByLocal(prepareUpload.parent, prepareUpload.name)
            if (localItem != null) {
                syncItemDb.deleteItem(localItem)
            }
            syncState.localDeletedFiles += 1
            syncEventDb.logEvent(folderPair, 602, prepareUpload.fullPath, null, prepareUpload.length(), null)
        }
    }

    private fun reportUploadProgress(transfer: TransferProgress, bytes: Long) {
        transfer.progress = bytes
    }

    @Throws(InterruptedException::class)
    fun downloadAll(
        toDownload: ArrayList<RemoteEntry>,
        toUploads: ArrayList<StorageFile>,
        conflicts: MutableMap<String, String?>,
    ) {
        if (!folderPair.syncMethod.canDownload()) return

        // The session and per-round counters are reset before queuing, so progress reflects only
        // this download pass.
        syncState.sessionTime = System.currentTimeMillis()
        syncState.uploadStartTime = 0
        syncState.downloadSizeThisRound = 0
        syncState.downloadQueue = 0
        sortDownloadList(toDownload)

        // Accounts without parallel download support get a single worker, so files download one at
        // a time in sorted order.
        val maxParallel = if (remote.remoteAccount.supportsParallelDownloads()) SyncSettings.getInstance().parallelDownloads else 1
        val executorService = java.util.concurrent.Executors.newFixedThreadPool(maxParallel)
        val ref = kotlin.jvm.internal.Ref.ObjectRef<Throwable>()
        for (entry in toDownload) {
            val file = File(folderPair.resolveLocalPath(entry.path, syncItemDb))
            // A "/" in a remote name would be read as a subfolder on disk, so such entries are
            // skipped and logged instead of downloaded.
            if (entry.name.contains("/") || !isValidLocalName(file)) {
                Logger.warn("Remote filename {} contains invalid chars, skip", entry.name)
                val cloudName = syncEngine.remoteConnection.remoteAccount.cloudName
                syncEventDb.logEvent(folderPair, 502, null, entry.path, entry.size,
                    StringTemplate.from(context, R.string.message_invalid_remote_filename).put("cloud_name", cloudName).put("file_name", entry.name).format().toString())
            } else {
                executorService.execute {
                    runDownloadTask(entry, file, toUploads, conflicts, ref, executorService)
                }
            }
        }
        // No new tasks are accepted after this. The wait allows up to 24 hours, and shutdownNow
        // afterwards interrupts anything still running. The first recorded failure is rethrown
        // only after all workers have stopped.
        executorService.shutdown()
        executorService.awaitTermination(24, TimeUnit.HOURS)
        executorService.shutdownNow()
        syncState.postState()
        if (ref.element != null) throw ref.element!!
    }

    @Throws(InterruptedException::class)
    fun deleteLocalFiles(localToDelete: List<StorageFile>) {
        // Local deletion happens only for two-way, upload-then-delete and download-mirror pairs.
        // All other methods return without deleting.
        if (folderPair.syncMethod != SyncMethod.TWO_WAY
            && folderPair.syncMethod != SyncMethod.UPLOAD_THEN_DELETE
            && folderPair.syncMethod != SyncMethod.DOWNLOAD_MIRROR) return

        for (file in localToDelete) {
            syncEngine.checkCancelled()
            Logger.debug("Deleting local {}", file.fullPath)
            syncState.localPath = context.getString(R.string.label_deleting_local_files)
            syncState.remotePath = file.fullPath
            syncState.postState()
            // The count includes every file and folder removed under this entry. It is zero when
            // the entry is already gone.
            var deletedCount = deleteLocalRecursive(file)
            syncState.localDeletedFiles += deletedCount
            syncState.postState()
        }
    }

    @Throws(AuthRemoteException::class, InterruptedException::class)
    fun deleteRemoteFiles(remoteToDelete: List<RemoteEntry>) {
        // Remote deletion happens only for two-way, download-then-delete and upload-mirror pairs.
        if (folderPair.syncMethod != SyncMethod.TWO_WAY
            && folderPair.syncMethod != SyncMethod.DOWNLOAD_THEN_DELETE
            && folderPair.syncMethod != SyncMethod.UPLOAD_MIRROR) return

        for (entry in remoteToDelete) {
            syncEngine.checkCancelled()
            Logger.debug("Deleting remote {}", entry.path)
            val currentTimeMillis = System.currentTimeMillis()
            val cloudName = syncEngine.remoteConnection.remoteAccount.cloudName
            syncState.localPath = StringTemplate.from(context, R.string.label_deleting_remote_files).put("cloud_name", cloudName).format().toString()
            syncState.remotePath = entry.path
            syncState.postState()
            try {
                // An entry already missing on the server is not deleted again. It still has its
                // sync item cleared and still counts as deleted.
                if (remote.getEntryMetadata(entry.path) != null) {
                    if (remote.remoteAccount.supportsPermanentDelete() && folderPair.remotePermanentDelete) {
                        remote.deletePermanently(entry.path)
                    } else {
                        remote.deleteEntry(entry.path)
                    }
                }
            } catch (e: NonFatalRemoteException) {
                Logger.error("Failed to delete remote {}", entry.path, e)
                syncEventDb.logEvent(folderPair, 102, null, entry.path, entry.size, "Failed to delete (${e.localizedMessage})")
                continue
            }
            val localItem = syncItemDb.findByRemote(entry.parentPath, entry.name)
            if (localItem != null) {
                syncItemDb.deleteItem(localItem)
            }
            syncEventDb.logEvent(folderPair, 601, null, entry.path, entry.size, null)
            Logger.debug("Deleted remote {} {}ms", entry.path, System.currentTimeMillis() - currentTimeMillis)
            syncState.remoteDeletedFiles += 1
            syncState.postState()
        }
    }

    @Throws(InterruptedException::class)
    fun uploadAll(toUpload: ArrayList<StorageFile>) {
        // Upload-only setup mirrors downloadAll: the timers and round counters are reset before
        // the list is sorted and queued.
        if (!folderPair.syncMethod.canUpload()) return

        syncState.uploadStartTime = System.currentTimeMillis()
        syncState.sessionTime = 0
        syncState.uploadSizeThisRound = 0
        syncState.lastUploadTime = 0
        sortUploadList(toUpload)
        val folderEntryCache = HashMap<String, RemoteEntry>()
        val maxParallel = if (remote.remoteAccount.supportsParallelUploads()) SyncSettings.getInstance().parallelUploads else 1
        val executorService = java.util.concurrent.Executors.newFixedThreadPool(maxParallel)
        val ref = kotlin.jvm.internal.Ref.ObjectRef<Throwable>()
        for (file in toUpload) {
            // Unreadable or oversized files are filtered out before queuing, so no transfer is
            // started for them.
            if (!isFileEligible(file)) continue
            executorService.execute { runUploadTask(file, folderEntryCache, ref, executorService) }
        }
        executorService.shutdown()
        executorService.awaitTermination(24, TimeUnit.HOURS)
        executorService.shutdownNow()
        syncState.postState()
        if (ref.element != null) throw ref.element!!
    }

    fun findRemoteEntryBySameHash(file: StorageFile): RemoteEntry? {
        // Hashing is skipped unless some sync item has the same size. This avoids hashing a whole
        // file that cannot match anything.
        if (syncItemDb.findByRemoteSize(file.length()) == null) {
            return null
        }
        val hashHex = remote.computeContentHash(file)
        if (hashHex != null) {
            val sameHashItem = syncItemDb.findByRemoteHash(hashHex)
            if (sameHashItem != null) {
                val path = File(sameHashItem.remoteParentFolder, sameHashItem.remoteFilename!!).path
                try {
                    val remoteEntry = remote.getEntryMetadata(path)
                    // The remote file must still exist and match in both size and hash, ignoring
                    // case. Otherwise no reuse is offered.
                    if (remoteEntry != null && remoteEntry.size == file.length() && hashHex.equals(remoteEntry.contentHash, ignoreCase = true)) {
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
         * Names matching only these characters are accepted without probing the filesystem.
         */
        private val SAFE_NAME_PATTERN = java.util.regex.Pattern.compile("^[-_. a-zA-Z0-9]+$")

        // Files under 32 MB are ordered by path; larger ones go by size, smallest first
        private fun sortDownloadList(list: ArrayList<RemoteEntry>) = list.sortWith { a, b ->
            val aSize: Long = a.size
            val bSize: Long = b.size
            when {
                (aSize < 32 * 1024 * 1024) && (bSize < 32 * 1024 * 1024) -> a.path.compareTo(b.path, true)
                aSize == bSize -> a.path.compareTo(b.path, true)
                aSize < bSize -> -1
                else -> 1
            }
        }

        /**
         * Uploads use the same ordering rule as downloads, with the local full path as the
         * tie-breaker.
         */
        private fun sortUploadList(list: ArrayList<StorageFile>) = list.sortWith { a, b ->
            val aSize = a.length()
            val bSize = b.length()
            when {
                (aSize < 32 * 1024 * 1024) && (bSize < 32 * 1024 * 1024) -> a.fullPath.compareTo(b.fullPath, true)
                aSize == bSize -> a.fullPath.compareTo(b.fullPath, true)
                aSize < bSize -> -1
                else -> 1
            }
        }
    }
}
