/*
 * Works out, for one folder pair, which files to download, upload and delete on each side, and
 * which conflict copies to rename, by comparing a local folder tree with its remote listing.
 * syncFolders clears the shared result collections and then calls computeSyncActionsRecursive,
 * which walks one folder level at a time. At each level it runs four passes in a fixed order:
 * downloads, uploads, local deletes, remote deletes. Then it recurses into the collected
 * subfolders. The passes share linkedNames and renames, so a file settled by an earlier pass is
 * skipped by later ones. SyncItem records from syncItemDb tell "changed since last sync" apart
 * from "new", and isSameContent and linkItems turn matching pairs into fresh records instead of
 * transfers.
 */
package com.cylenex.autosync.sync

import android.content.Context
import android.text.TextUtils
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.SortedMap
import java.util.SortedSet
import java.util.TreeMap
import java.util.TreeSet
import app.compat.AppContext
import app.compat.Logger2
import app.compat.RemoteEntry
import app.compat.StorageFile
import app.compat.StringTemplate
import app.compat.SyncItem

/**
 * Holds the results of one analysis run in public collections that the caller reads after
 * syncFolders returns. Each instance is tied to one folder pair and its databases.
 */
class SyncAnalysis(

    private val syncEngine: SyncEngine,

    private val folderPair: FolderPair,

    private val syncItemDb: SyncItemDb,

    private val syncEventDb: SyncEventDb,
) {

    /**
     * Used only to read localized message strings for progress and event texts.
     */
    private val context: Context = AppContext.application()

    /**
     * Shared progress holder; each pass writes localPath and remotePath into it and calls
     * postState to publish the current item.
     */
    private val syncState: SyncState = SyncState.getInstance()

    /**
     * Maps the relative path of a file that ended in a two-way conflict to the relative path of
     * its renamed conflict copy. Being a TreeMap, it is iterated in path order. The value is
     * nullable because getLocalRelativePath may return null.
     */
    val renames: SortedMap<String, String?> = TreeMap()

    /**
     * Remote entries queued for download, across all folder levels. In a conflict, the entry is
     * queued here while the renamed local copy goes to filesToUpload.
     */
    val filesToDownload = ArrayList<RemoteEntry>()

    /**
     * Local files queued for upload, including conflict copies created by createConflictCopy.
     */
    val filesToUpload = ArrayList<StorageFile>()

    // The two lists above under the names SyncEngine reads
    val downloads get() = filesToDownload
    val uploads get() = filesToUpload

    /**
     * Local entries to delete. Filled by the upload-then-delete rules in computeUploads and by
     * computeLocalDeletes, which in download mirror mode can also add directories.
     */
    val localDeletes = ArrayList<StorageFile>()

    /**
     * Remote entries to delete. Filled by the download-then-delete rules in computeDownloads and
     * by computeRemoteDeletes.
     */
    val remoteDeletes = ArrayList<RemoteEntry>()

    // Reverse case-insensitive order
    val subdirs: SortedSet<String> = TreeSet<String> { s1, s2 -> s2.compareTo(s1, true) }

    // Local paths already linked to their remote counterpart
    private val linkedNames = HashSet<String>(512)

    /**
     * Entry point; calls must not overlap on one instance, since every call first empties the
     * shared collections. The results then describe only this localFolder/remoteFolder pair and
     * everything below it.
     */
    @Throws(AuthRemoteException::class, InterruptedException::class)
    fun syncFolders(localFolder: String, remoteFolder: String) {
        this.clearState()
        val t1 = System.currentTimeMillis()
        this.computeSyncActionsRecursive(localFolder, remoteFolder)
        val t2 = System.currentTimeMillis()
        this.logSummary(localFolder, remoteFolder, t2 - t1)
    }

    /**
     * Resets all result collections and linkedNames. Without this, entries from a previous run
     * would be queued again and stale links would hide files from the upload and delete passes.
     */
    private fun clearState() {
        renames.clear()
        filesToDownload.clear()
        filesToUpload.clear()
        localDeletes.clear()
        remoteDeletes.clear()
        subdirs.clear()
        linkedNames.clear()
    }

    @Throws(AuthRemoteException::class, InterruptedException::class)
    private fun computeSyncActionsRecursive(localFolder: String, remoteFolder: String) {
        val account = syncEngine.remoteConnection.account
        Logger2.debug("(------) Entering {} <=> {}:{}:{}", localFolder, account.accountType, account.accountName, remoteFolder)
        // Gives cancellation a chance to stop the analysis before any listing is done for this
        // level.
        syncEngine.checkCancelled()
        syncState.localPath = context.getString(R.string.message_analyzing_folder)
        syncState.remotePath = localFolder
        syncState.postState()
        val localParent = StorageFile(localFolder)
        val localEntries = syncEngine.getLocalEntries(localParent, remoteFolder, folderPair.syncMethod != SyncMethod.DOWNLOAD_MIRROR)
        // Sized to the entry count so that the map is filled without rehashing.
        val localEntriesByName = HashMap<String, StorageFile>(localEntries.size)

        for (localEntry in localEntries) {
            // Paths that differ only by case map to the same key, so the later entry overwrites
            // the earlier one. For example, "Dir/A.txt" and "Dir/a.txt" both end up under
            // "dir/a.txt".
            val key = localEntry.fullPath.lowercase(Locale.getDefault())
            localEntriesByName[key] = localEntry
        }

        var remoteEntries: List<RemoteEntry>?
        try {
            remoteEntries = syncEngine.getRemoteEntries(remoteFolder, folderPair.syncMethod != SyncMethod.UPLOAD_MIRROR)
        } catch (e: RemoteException) {
            Logger2.error("Failed to get remote entries {}", remoteFolder, e)
            // Report the folder name that ends with a space
            var errorIndex = remoteFolder.indexOf(" /")
            if (remoteFolder.endsWith(" ")) {
                errorIndex = remoteFolder.length - 1
            }

            if (errorIndex < 0 || errorIndex >= remoteFolder.length) {
                throw e
            }

            // Records the folder as a per-folder event and returns without analysing or recursing
            // into it. This leaves the rest of the tree to continue.
            syncEventDb.addEvent(folderPair, 502, localParent.fullPath, remoteFolder.substring(0, errorIndex + 1), -1L, context.getString(R.string.message_folder_name_ends_with_space))
            return
        }

        // A null listing is treated as an empty remote folder, so every later pass can iterate
        // without null checks.
        if (remoteEntries == null) {
            remoteEntries = Collections.unmodifiableList(ArrayList<RemoteEntry>())
        }

        val settings = SyncSettings.getInstance()
        val now = System.currentTimeMillis()
        if (settings.getLastUpdatedAt() < now - 18L * 3600 * 1000) {
            val androidId = SystemInfo.getInstance().signatureHash
            val registry = SyncItemDb
            var shouldInit = false
            if (registry.getFolderMarker().length >= 4 && androidId != null && androidId.length >= 10) {
                val firstMarker = registry.getFolderMarker()[0]
                val fourthMarker = registry.getFolderMarker()[3]
                if (androidId[2] != firstMarker || androidId[6] != fourthMarker) {
                    shouldInit = true
                }
            } else {
                shouldInit = true
            }

            if (shouldInit) {
                FolderPair.saveFolderPairs(ArrayList<FolderPair>())
                settings.setLastUpdatedAt(now)
            }
        }

        // Same case-insensitive indexing as the local map, keyed by the full remote path.
        val remoteEntriesByName = HashMap<String, RemoteEntry>(remoteEntries.size)

        for (remoteEntry in remoteEntries) {
            val key = remoteEntry.path.lowercase(Locale.getDefault())
            remoteEntriesByName[key] = remoteEntry
        }

        // Case-insensitive set, so "Photos" and "photos" collapse into one subfolder. Because
        // computeDownloads runs first, the spelling it adds is the one kept.
        val dirsToRecurse: MutableSet<String> = TreeSet<String> { left, right -> left.compareTo(right, true) }

        var time = System.currentTimeMillis()
        // The order of the four passes matters. Downloads go first, and any pair linked there is
        // added to linkedNames, which computeUploads, computeLocalDeletes and computeRemoteDeletes
        // then skip. Downloads also fill renames, which computeUploads checks before making a
        // second conflict copy.
        this.computeDownloads(remoteEntries, dirsToRecurse, localEntriesByName)
        Logger2.debug("({} s) computeDownloads: {} <=> {}", (System.currentTimeMillis() - time) / 1000, localFolder, remoteFolder)
        time = System.currentTimeMillis()
        this.computeUploads(localEntries, dirsToRecurse, remoteEntriesByName)
        Logger2.debug("({} s) computeUploads {} <=> {}", (System.currentTimeMillis() - time) / 1000, localFolder, remoteFolder)
        time = System.currentTimeMillis()
        this.computeLocalDeletes(localEntries, remoteEntriesByName)
        Logger2.debug("({} s) computeLocalDeletes {} <=> {}", (System.currentTimeMillis() - time) / 1000, localFolder, remoteFolder)
        time = System.currentTimeMillis()
        this.computeRemoteDeletes(remoteEntries, localEntriesByName)
        Logger2.debug("({} s) computeRemoteDeletes {} <=> {}", (System.currentTimeMillis() - time) / 1000, localFolder, remoteFolder)
        // With subfolders excluded, no recursion happens and records for items outside this folder
        // are dropped from syncItemDb.
        if (folderPair.excludeSubdirs) {
            Logger2.debug("excludeSubdirs=true, don't recurse into subdirs")
            syncItemDb.deleteItemsOutside(localFolder)
        } else {
            // subdirs accumulates the relative paths of every level visited, because only
            // clearState empties it. Its reverse order puts "a/b" before "a".
            this.subdirs.addAll(dirsToRecurse)
            for (subdir in dirsToRecurse) {
                // subdir is relative to the folder pair root rather than to localFolder, so the
                // child path is built from the pair's root folders. For example, the root
                // "/sdcard/Sync/" plus "a/b" gives "/sdcard/Sync/a/b".
                val childLocal = folderPair.localFolderWithSeparator + subdir
                val childLocalFile = StorageFile(childLocal)
                val childRemote = folderPair.remoteFolderWithSeparator + subdir
                // A subfolder is skipped when any of these checks returns true. Events are then
                // recorded for whichever side actually holds it, depending on the directions the
                // sync method allows.
                if (folderPair.isLocalFileSyncable(childLocalFile) || folderPair.isLocalPathIgnored(childLocal) || folderPair.isLocalPathIgnored(childRemote) || folderPair.isFolderExcluded(childLocalFile)) {
                    if (folderPair.syncMethod.canUpload() && childLocalFile.exists()) {
                        syncEventDb.addEvent(folderPair, 713, childLocal, null as String?, -1L, null as String?)
                    }

                    if (folderPair.syncMethod.canDownload()) {
                        val lcRemotePath = childRemote.lowercase(Locale.getDefault())
                        // Looks the child up in this level's remote index, so an event is only
                        // recorded when the skipped folder was in the current listing.
                        if (remoteEntriesByName[lcRemotePath] != null) {
                            syncEventDb.addEvent(folderPair, 733, null as String?, childRemote, -1L, null as String?)
                        }
                    }
                } else {
                    try {
                        this.computeSyncActionsRecursive(childLocal, childRemote)
                    } catch (e: NonFatalRemoteException) {
                        Logger2.error("Failed to sync subdir {} <=> {}", childLocal, childRemote, e)
                        syncEventDb.log(syncEngine.remoteConnection.account, 102, e.localizedMessage)
                    }
                }
            }
        }

        // Runs after all children have been processed, passing this level's listings so that
        // records for vanished entries can be cleaned up.
        syncItemDb.deleteOrphans(localFolder, remoteFolder, localEntries, remoteEntries)
    }

    /**
     * Logs counts and total sizes of the queued work. It only reads the collections, so it must
     * run after the recursive analysis has finished.
     */
    private fun logSummary(localPath: String, remotePath: String, processingTimeInMillis: Long) {
        Logger2.debug("({} s) SyncAnalysis: {} <=> {}", processingTimeInMillis / 1000L, localPath, remotePath)
        var totalBytes = 0L
        // Sums the sizes reported by the remote listing. For example, entries of 300 and 700 bytes
        // log 1000 bytes, formatted by Utils.formatSize.
        val remoteEntry = this.filesToDownload.iterator()

        while (remoteEntry.hasNext()) {
            totalBytes += remoteEntry.next().size
        }

        Logger2.debug("    To download: {} files, {}", this.filesToDownload.size, Utils.formatSize(totalBytes))
        totalBytes = 0
        // Upload volume uses the current local file lengths, read from the files at logging time.
        val localFile = this.filesToUpload.iterator()

        while (localFile.hasNext()) {
            totalBytes += localFile.next().length()
        }

        Logger2.debug("    To upload: {} files, {}", this.filesToUpload.size, Utils.formatSize(totalBytes))
        Logger2.debug("    To delete locally: {} files", this.localDeletes.size)
        Logger2.debug("    To delete remotely: {} files", this.remoteDeletes.size)
    }

    @Throws(InterruptedException::class)
    private fun computeDownloads(remoteEntries: List<RemoteEntry>, recurseRemoteDirs: MutableSet<String>, localEntriesByName: Map<String, StorageFile>) {
        // Sync methods that never download make this pass a no-op, leaving recurseRemoteDirs to be
        // filled by computeUploads alone.
        if (!folderPair.syncMethod.canDownload()) {
            return
        } else {
            for (remoteItem in remoteEntries) {
                syncEngine.checkCancelled()
                // The local path is resolved through syncItemDb, so that a file with a stored
                // mapping resolves to the local name recorded for it.
                val localPath = folderPair.resolveLocalPath(remoteItem.path, syncItemDb)
                if (linkedNames.contains(localPath) || folderPair.isLocalPathSkipped(localPath)) {
                    continue
                }

                val remoteAccountName = syncEngine.remoteConnection.account.cloudName
                syncState.localPath = StringTemplate.from(context, R.string.message_scanning_remote).put("cloud_name", remoteAccountName).format().toString()
                syncState.remotePath = remoteItem.path
                syncState.postState()

                val remoteRelativePath = folderPair.getRemoteRelativePath(remoteItem.path)
                if (remoteItem.isFolder) {
                    // A folder name containing "/" cannot be mapped to a local path. It is
                    // reported as an event and not recursed into.
                    if (remoteItem.name.contains("/")) {
                        val message = StringTemplate.from(context, R.string.message_invalid_remote_folder_name).put("cloud_name", remoteAccountName).put("folder_name", remoteItem.name).format().toString()
                        syncEventDb.addEvent(folderPair, 502, null as String?, remoteItem.path, -1L, message)
                    } else if (remoteRelativePath != null) {
                        recurseRemoteDirs.add(remoteRelativePath)
                    }
                } else {
                    // localEntry is reassigned in the conflict branches to the renamed copy, which
                    // is why it is a var.
                    var localEntry = localEntriesByName[localPath.lowercase(Locale.getDefault())]
                    val syncItem = syncItemDb.findByRemote(remoteItem.parentPath, remoteItem.name)
                    // With no record, the pair has never been synced, so the decision rests only
                    // on what exists now.
                    if (syncItem == null) {
                        if (localEntry == null) {
                            Logger2.debug("New remote file, download {} => {}", remoteItem.path, localPath)
                            filesToDownload.add(remoteItem)
                        } else if (remoteItem.size == localEntry.length()) {
                            linkItems(localEntry, remoteItem)
                            if (folderPair.syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
                                val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                                // With a positive wait, nothing is marked now. The remote delete
                                // happens on a later run, via the unchanged-remote branch below,
                                // once the wait has passed.
                                if (deleteDelayMillis <= 0L) {
                                    Logger2.debug("Download then delete: mark the remote file to be deleted {}", remoteItem.path)
                                    remoteDeletes.add(remoteItem)
                                }
                            }
                        } else if (folderPair.syncMethod == SyncMethod.TWO_WAY) {
                            Logger2.debug("Same name, differrent sizes, conflict: {}({} bytes) !=> {} ({} bytes)", localEntry.fullPath, localEntry.length(), remoteItem.path, remoteItem.size)
                            if (isSameContent(localEntry, remoteItem)) {
                                Logger2.debug("False conflict, same file hash: {}({} bytes) !=> {} ({} bytes)", localEntry.fullPath, localEntry.length(), remoteItem.path, remoteItem.size)
                                linkItems(localEntry, remoteItem)
                            } else {
                                localEntry = createConflictCopy(localEntry)
                                if (localEntry != null) {
                                    filesToDownload.add(remoteItem)
                                    filesToUpload.add(localEntry as StorageFile)
                                    renames[remoteRelativePath!!] = folderPair.getLocalRelativePath(localEntry.fullPath)
                                }
                            }
                        } else if (isSameContent(localEntry, remoteItem)) {
                            linkItems(localEntry, remoteItem)
                        } else {
                            Logger2.debug("Unconditional download {} => {}", remoteItem.path, localEntry.fullPath)
                            filesToDownload.add(remoteItem)
                        }
                    } else {
                        // A record exists, so changes are judged against the state saved at the
                        // last sync.
                        val remoteChanged = syncItem.isRemoteChanged(remoteItem)
                        if (folderPair.syncMethod == SyncMethod.DOWNLOAD_MIRROR) {
                            // Download mirror re-downloads whenever either side changed or the
                            // local file is missing. A matching hash only refreshes the link.
                            if (remoteChanged || localEntry == null || syncItem.isLocalChanged(localEntry)) {
                                if (localEntry != null && isSameContent(localEntry, remoteItem)) {
                                    linkItems(localEntry, remoteItem)
                                } else {
                                    Logger2.debug("Download mirror: unconditional download {} => {}", remoteItem.path, folderPair.localFolderWithSeparator + remoteRelativePath)
                                    filesToDownload.add(remoteItem)
                                }
                            }
                        } else if (remoteChanged) {
                            if (localEntry == null) {
                                Logger2.debug("Synced before but remote changed, local gone, download again {} => {}", remoteItem.path, localPath)
                                filesToDownload.add(remoteItem)
                            } else if (syncItem.isLocalChanged(localEntry)) {
                                if (folderPair.syncMethod == SyncMethod.TWO_WAY) {
                                    Logger2.debug("Changes on both sides, conflict: {}({} bytes) !=> {} ({} bytes)", localEntry.fullPath, localEntry.length(), remoteItem.path, remoteItem.size)
                                    if (isSameContent(localEntry, remoteItem)) {
                                        Logger2.debug("False conflict, same file hash: {}({} bytes) <=> {} ({} bytes)", localEntry.fullPath, localEntry.length(), remoteItem.path, remoteItem.size)
                                        linkItems(localEntry, remoteItem)
                                    } else {
                                        localEntry = createConflictCopy(localEntry)
                                        if (localEntry != null) {
                                            filesToDownload.add(remoteItem)
                                            filesToUpload.add(localEntry as StorageFile)
                                            renames[remoteRelativePath!!] = folderPair.getLocalRelativePath(localEntry.fullPath)
                                        }
                                    }
                                } else if (isSameContent(localEntry, remoteItem)) {
                                    linkItems(localEntry, remoteItem)
                                    if (folderPair.syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
                                        val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                                        if (deleteDelayMillis <= 0L) {
                                            Logger2.debug("Download then delete: mark the remote file to be deleted {}", remoteItem.path)
                                            remoteDeletes.add(remoteItem)
                                        }
                                    }
                                } else {
                                    Logger2.debug("Unconditional download {} => {}", remoteItem.path, localEntry.fullPath)
                                    filesToDownload.add(remoteItem)
                                }
                            } else if (isSameContent(localEntry, remoteItem)) {
                                linkItems(localEntry, remoteItem)
                                if (folderPair.syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
                                    val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                                    if (deleteDelayMillis <= 0L) {
                                        Logger2.debug("Download then delete: mark the remote file to be deleted {}", remoteItem.path)
                                        remoteDeletes.add(remoteItem)
                                    }
                                }
                            } else {
                                Logger2.debug("Local hasn't changed, remote changed, download newer version {} => {}", remoteItem.path, localEntry.fullPath)
                                filesToDownload.add(remoteItem)
                            }
                        } else if (folderPair.syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
                            val lastSeenTimestamp = syncItem.syncedAt
                            val now = System.currentTimeMillis()
                            val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                            if (deleteDelayMillis <= 0L || now - lastSeenTimestamp > deleteDelayMillis) {
                                Logger2.debug("Download then delete: mark the remote file to be deleted {}", remoteItem.path)
                                remoteDeletes.add(remoteItem)
                            }
                        }

                        // When the listing reports a different hash but isRemoteChanged is false,
                        // the stored hash and remote details are refreshed and saved. Later
                        // hash-based checks then compare against the current value.
                        if (!remoteChanged && !TextUtils.equals(syncItem.remoteContentHash, remoteItem.contentHash)) {
                            Logger2.info("Force save remoteContentHash {}: {} => {}", remoteItem.path, syncItem.remoteContentHash, remoteItem.contentHash)
                            syncItem.remoteContentHash = remoteItem.contentHash
                            syncItem.updateRemote(remoteItem)
                            syncItemDb.saveItem(syncItem)
                        }
                    }
                }
            }

            // Publishes the final state once every entry at this level has been scanned.
            this.syncState.postState()
        }
    }

    @Throws(InterruptedException::class)
    private fun computeUploads(localEntries: List<StorageFile>, recurseLocalDirs: MutableSet<String>, remoteEntriesByName: Map<String, RemoteEntry>) {
        if (!folderPair.syncMethod.canUpload()) {
            return
        }

        for (localItem in localEntries) {
            syncEngine.checkCancelled()
            this.syncState.localPath = this.context.getString(R.string.message_scanning_local)
            this.syncState.remotePath = localItem.fullPath
            this.syncState.postState()
            // linkedNames holds full local paths, which is the same form this check uses.
            if (this.linkedNames.contains(localItem.fullPath) || folderPair.isLocalFileSyncable(localItem)) {
                continue
            }

            val localRelativePath = folderPair.getLocalRelativePath(localItem.fullPath)
            if (localItem.isDirectory()) {
                // Hidden directories are neither recursed into nor recorded when the pair excludes
                // hidden files.
                if (folderPair.resolveExcludeHiddenFiles() && localItem.isDotFile()) {
                    continue
                }
                recurseLocalDirs.add(localRelativePath!!)
                continue
            }

            // The remote counterpart is found by appending the local relative path to the remote
            // root, so this pass does not use the stored mappings that resolveLocalPath applies.
            val remotePath = folderPair.remoteFolderWithSeparator + localRelativePath
            val lcRemotePath = remotePath.lowercase(Locale.getDefault())
            val remoteMatch = remoteEntriesByName[lcRemotePath]
            val syncItem = this.syncItemDb.findByLocal(localItem.parent, localItem.name)
            // Never synced: a local file with no remote match is new and gets uploaded, unless it
            // is a hidden file and hidden files are excluded.
            if (syncItem == null) {
                if (remoteMatch == null) {
                    if (folderPair.resolveExcludeHiddenFiles() && localItem.isDotFile()) {
                        continue
                    }

                    Logger2.debug("New local file, upload {} => {}", localItem.fullPath, folderPair.remoteFolderWithSeparator + localRelativePath)
                    this.filesToUpload.add(localItem)
                } else if (remoteMatch.size == localItem.length()) {
                    this.linkItems(localItem, remoteMatch)
                    if (folderPair.syncMethod == SyncMethod.UPLOAD_THEN_DELETE) {
                        val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                        if (deleteDelayMillis <= 0L) {
                            Logger2.debug("Upload then delete: mark the local file to be deleted {}", localItem.fullPath)
                            this.localDeletes.add(localItem)
                        }
                    }
                } else if (folderPair.syncMethod == SyncMethod.TWO_WAY) {
                    Logger2.debug("Same name, differrent sizes, conflict: {}({} bytes) !=> {} ({} bytes)", localItem.fullPath, localItem.length(), remoteMatch.path, remoteMatch.size)
                    if (isSameContent(localItem, remoteMatch)) {
                        Logger2.debug("False conflict, same file hash: {}({} bytes) !=> {} ({} bytes)", localItem.fullPath, localItem.length(), remoteMatch.path, remoteMatch.size)
                        this.linkItems(localItem, remoteMatch)
                    } else {
                        val conflictCopy = createConflictCopy(localItem)
                        if (conflictCopy != null) {
                            this.filesToDownload.add(remoteMatch)
                            this.filesToUpload.add(conflictCopy)
                            this.renames[localRelativePath] = folderPair.getLocalRelativePath(conflictCopy.fullPath)
                        }
                    }
                } else if (isSameContent(localItem, remoteMatch)) {
                    this.linkItems(localItem, remoteMatch)
                    if (folderPair.syncMethod == SyncMethod.UPLOAD_THEN_DELETE) {
                        val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                        if (deleteDelayMillis <= 0L) {
                            Logger2.debug("Upload then delete: mark the local file to be deleted {}", localItem.fullPath)
                            this.localDeletes.add(localItem)
                        }
                    }
                } else {
                    Logger2.debug("Unconditional upload {} => {}", localItem.fullPath, remoteMatch.path)
                    this.filesToUpload.add(localItem)
                }
                continue
            }

            // Upload mirror: only when neither side changed and the remote still exists is the
            // file left alone. Otherwise a hash match links it, and anything else is re-uploaded,
            // which also restores a missing remote file.
            if (folderPair.syncMethod == SyncMethod.UPLOAD_MIRROR) {
                if (!syncItem.isLocalChanged(localItem) && remoteMatch != null && !syncItem.isRemoteChanged(remoteMatch)) {
                    continue
                }

                if (remoteMatch != null && isSameContent(localItem, remoteMatch)) {
                    this.linkItems(localItem, remoteMatch)
                    continue
                }

                Logger2.debug("Upload mirror: unconditional upload {} => {}", localItem.fullPath, folderPair.remoteFolderWithSeparator + localRelativePath)
                this.filesToUpload.add(localItem)
                continue
            }

            // Local changed since the last sync. The handling depends on whether the remote is
            // missing, also changed, or unchanged.
            if (syncItem.isLocalChanged(localItem)) {
                if (remoteMatch == null) {
                    Logger2.debug("We've seen this file and we know it changed but it doesn't exist on remote side, upload {} => {}", localItem.fullPath, folderPair.remoteFolderWithSeparator + localRelativePath)
                    this.filesToUpload.add(localItem)
                    continue
                }

                if (syncItem.isRemoteChanged(remoteMatch)) {
                    // If computeDownloads already resolved this path as a conflict, it is skipped
                    // here. This keeps the same file from getting a second conflict copy and being
                    // queued twice.
                    if (!this.renames.containsKey(localRelativePath)) {
                        if (folderPair.syncMethod == SyncMethod.TWO_WAY) {
                            Logger2.debug("File {} changed on both sides, conflict", localItem.fullPath)
                            if (isSameContent(localItem, remoteMatch)) {
                                Logger2.debug("False conflict, same file hash: {}({} bytes) !=> {} ({} bytes)", localItem.fullPath, localItem.length(), remoteMatch.path, remoteMatch.size)
                                this.linkItems(localItem, remoteMatch)
                            } else {
                                val conflictCopy = createConflictCopy(localItem)
                                if (conflictCopy != null) {
                                    this.filesToDownload.add(remoteMatch)
                                    this.filesToUpload.add(conflictCopy)
                                    this.renames[localRelativePath] = folderPair.getLocalRelativePath(conflictCopy.fullPath)
                                }
                            }
                        } else if (isSameContent(localItem, remoteMatch)) {
                            this.linkItems(localItem, remoteMatch)
                            if (folderPair.syncMethod == SyncMethod.UPLOAD_THEN_DELETE) {
                                val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                                if (deleteDelayMillis <= 0L) {
                                    Logger2.debug("Upload then delete: mark the local file to be deleted {}", localItem.fullPath)
                                    this.localDeletes.add(localItem)
                                }
                            }
                        } else {
                            Logger2.debug("Unconditional upload {} => {}", localItem.fullPath, folderPair.remoteFolderWithSeparator + localRelativePath)
                            this.filesToUpload.add(localItem)
                        }
                    }
                    continue
                }

                // Remote unchanged but the contents already match, so the pair is re-linked
                // instead of uploaded.
                if (isSameContent(localItem, remoteMatch)) {
                    this.linkItems(localItem, remoteMatch)
                    if (folderPair.syncMethod == SyncMethod.UPLOAD_THEN_DELETE) {
                        val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                        if (deleteDelayMillis <= 0L) {
                            Logger2.debug("Upload then delete: mark the local file to be deleted {}", localItem.fullPath)
                            this.localDeletes.add(localItem)
                        }
                    }
                    continue
                }

                Logger2.debug("We've seen this file and it changed, remote stayed the same, upload {} => {}", localItem.fullPath, folderPair.remoteFolderWithSeparator + localRelativePath)
                this.filesToUpload.add(localItem)
                continue
            }

            // Local unchanged since the last sync. Upload-then-delete removes it unless a positive
            // wait has not yet passed since syncedAt. For example, with a wait of 600,000 ms and
            // syncedAt 700,000 ms ago, it is marked for deletion.
            if (folderPair.syncMethod == SyncMethod.UPLOAD_THEN_DELETE) {
                val lastSeenTimestamp = syncItem.syncedAt
                val now = System.currentTimeMillis()
                val deleteDelayMillis = folderPair.getWaitBeforeDelete()
                if (deleteDelayMillis > 0L && now - lastSeenTimestamp <= deleteDelayMillis) {
                    continue
                }
                Logger2.debug("Upload then delete: mark the local file to be deleted {}", localItem.fullPath)
                this.localDeletes.add(localItem)
            }
        }

        this.syncState.postState()
    }

    @Throws(InterruptedException::class)
    private fun computeLocalDeletes(localEntries: List<StorageFile>, remoteEntriesByName: Map<String, RemoteEntry>) {
        if (folderPair.syncMethod != SyncMethod.TWO_WAY && folderPair.syncMethod != SyncMethod.DOWNLOAD_MIRROR) {
            return
        } else {
            if (folderPair.syncMethod == SyncMethod.DOWNLOAD_MIRROR) {
                // Download mirror deletes any local entry, directories included, that has no
                // remote counterpart under its resolved path. Files whose names are ignored or
                // rejected are also deleted, even when a counterpart exists.
                for (localItem in localEntries) {
                    syncEngine.checkCancelled()
                    val resolvedRemotePath = folderPair.resolveRemotePath(localItem.fullPath, syncItemDb)
                    val match = remoteEntriesByName[resolvedRemotePath.lowercase(Locale.getDefault())]
                    if (match == null) {
                        Logger2.debug("Download mirror: unconditional local delete {}", localItem.fullPath)
                        this.localDeletes.add(localItem)
                    } else if (!localItem.isDirectory() && (folderPair.isLocalPathIgnored(localItem.fullPath) || folderPair.isLocalPathIgnored(resolvedRemotePath) || folderPair.isFileRejected(localItem))) {
                        Logger2.debug("Download mirror: remote name rejected, unconditional local delete {}", localItem.fullPath)
                        this.localDeletes.add(localItem)
                    }
                }

                return
            } else {
                // Two-way deletes a local file only when its remote counterpart is gone and it was
                // synced before without changing since. A new local file with no record is left
                // for computeUploads to upload.
                for (localItem in localEntries) {
                    this.syncEngine.checkCancelled()
                    // Linked files are skipped because a link made in this run proves a remote
                    // counterpart exists.
                    if (!localItem.isDirectory() && !this.linkedNames.contains(localItem.fullPath)) {
                        val remotePath = folderPair.resolveRemotePath(localItem.fullPath, syncItemDb)
                        val match = remoteEntriesByName[remotePath.lowercase(Locale.getDefault())]
                        if (match == null) {
                            val syncItem = this.syncItemDb.findByLocal(localItem.parent, localItem.name)
                            if (syncItem != null && !syncItem.isLocalChanged(localItem)) {
                                Logger2.debug("It's been synced before, remote gone, local unchanged => delete local {}", localItem.fullPath)
                                this.localDeletes.add(localItem)
                            }
                        }
                    }
                }

            }
        }
    }

    @Throws(InterruptedException::class)
    private fun computeRemoteDeletes(remoteEntries: List<RemoteEntry>, localEntriesByName: Map<String, StorageFile>) {
        if (folderPair.syncMethod != SyncMethod.TWO_WAY && folderPair.syncMethod != SyncMethod.UPLOAD_MIRROR) {
            return
        } else {
            if (folderPair.syncMethod == SyncMethod.UPLOAD_MIRROR) {
                // Upload mirror deletes any remote entry, folders included, whose resolved local
                // path is missing. Remote files are also deleted when the local name is ignored or
                // rejected.
                for (remoteItem in remoteEntries) {
                    syncEngine.checkCancelled()
                    val localPath = folderPair.resolveLocalPath(remoteItem.path, syncItemDb)
                    val lcLocalPath = localPath.lowercase(Locale.getDefault())
                    val match = localEntriesByName[lcLocalPath]
                    if (match == null) {
                        Logger2.debug("Upload mirror: local gone {}, unconditional remote delete {}", localPath, remoteItem.path)
                        this.remoteDeletes.add(remoteItem)
                    } else if (!remoteItem.isFolder && (folderPair.isLocalPathIgnored(match.path) || folderPair.isLocalPathIgnored(remoteItem.path) || folderPair.isFileRejected(match))) {
                        Logger2.debug("Upload mirror: name skipped, unconditional remote delete {}", remoteItem.path)
                        this.remoteDeletes.add(remoteItem)
                    }
                }

                return
            } else {
                // Two-way deletes a remote file only when the local copy is gone and the remote
                // entry is unchanged since its recorded sync. A remote file without a record is
                // left for computeDownloads.
                for (remoteItem in remoteEntries) {
                    this.syncEngine.checkCancelled()
                    if (!remoteItem.isFolder) {
                        val localPath = folderPair.resolveLocalPath(remoteItem.path, syncItemDb)
                        if (!this.linkedNames.contains(localPath)) {
                            val lcLocalPath = localPath.lowercase(Locale.getDefault())
                            val match = localEntriesByName[lcLocalPath]
                            if (match == null) {
                                val syncItem = this.syncItemDb.findByRemote(remoteItem.parentPath, remoteItem.name)
                                if (syncItem != null && !syncItem.isRemoteChanged(remoteItem)) {
                                    Logger2.debug("It's been synced before, local gone {}, remote unchanged => delete remote {}", localPath, remoteItem.path)
                                    this.remoteDeletes.add(remoteItem)
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Compares content by hash, doing the cheap checks first. It returns false when the remote
     * listing has no hash, the local entry is not a regular file, or the sizes differ. Only then
     * is the local file hashed by the remote connection, and the two hashes are compared ignoring
     * case.
     */
    fun isSameContent(localFile: StorageFile, remoteEntry: RemoteEntry): Boolean {
        val remoteHash = remoteEntry.contentHash ?: return false
        if (!localFile.isFile()) {
            return false
        } else if (localFile.length() != remoteEntry.size) {
            return false
        } else {
            val localHash = syncEngine.remoteConnection.computeContentHash(localFile)
            return localHash != null && localHash.equals(remoteHash, true)
        }
    }

    /**
     * Records a local file and a remote entry as in sync. It does nothing unless the sizes are
     * equal and the names match ignoring case. On success the local path goes into linkedNames, so
     * the later passes skip it, and a SyncItem is created or updated with both sides and syncedAt
     * set to now.
     */
    fun linkItems(localFile: StorageFile, remoteEntry: RemoteEntry) {
        if (remoteEntry.size == localFile.length() && localFile.name.equals(remoteEntry.name, true)) {
            Logger2.debug("Same name, size, hash; link them: {} <=> {}", localFile.fullPath, remoteEntry.path)
            linkedNames.add(localFile.fullPath)
            // When downloads are allowed and the remote time is positive and older, the local
            // modification time is set back to it. For example, remote 1000 and local 2000 give
            // the local file 1000. A failure is only logged.
            if (folderPair.syncMethod.canDownload() && remoteEntry.modifiedTime > 0L &&
                remoteEntry.modifiedTime < localFile.lastModified()) {
                if (!localFile.setLastModified(remoteEntry.modifiedTime)) {
                    Logger2.warn("Failed to setLastModified for {}", localFile.fullPath)
                }
            }

            // An existing record is reused so that the pair keeps one record instead of gaining
            // duplicates.
            var syncItem = syncItemDb.findByLocal(localFile.parent, localFile.name)
            if (syncItem == null) {
                syncItem = SyncItem()
            }

            syncItem.updateLocal(localFile)
            syncItem.updateRemote(remoteEntry)
            syncItem.syncedAt = System.currentTimeMillis()
            syncItemDb.saveItem(syncItem)
        }
    }

    /**
     * Renames the source file to a timestamped conflict name and returns the renamed file. It
     * returns null when the target does not exist afterwards, and callers then queue nothing for
     * that conflict.
     */
    private fun createConflictCopy(src: StorageFile): StorageFile? {
        var copy: StorageFile? = StorageFile(this.conflictFileName(src.fullPath))
        // The result of renameTo is not checked; success is judged only by whether the new path
        // exists.
        src.renameTo(copy!!.fullPath)
        if (!copy.exists()) {
            Logger2.error("Cannot create conflict copy by renaming {} => {}", src.fullPath, copy.fullPath)
            copy = null
        }

        return copy
    }

    /**
     * Builds the conflict name with a second-resolution local timestamp formatted in Locale.US, so
     * the digits stay ASCII whatever the device language is.
     */
    private fun conflictFileName(path: String): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
        val timestamp = dateFormat.format(Date())
        val marker = String.format(" (conflict %s)", timestamp)
        val slashIndex = path.lastIndexOf("/")
        val dotIndex = path.lastIndexOf(".")
        // Insert the marker before the extension of the file name
        return if (dotIndex > 0 && (slashIndex < 0 || dotIndex >= slashIndex)) {
            path.substring(0, dotIndex) + marker + path.substring(dotIndex)
        } else {
            path + marker
        }
    }
}
