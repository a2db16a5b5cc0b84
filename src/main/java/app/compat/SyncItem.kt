package app.compat

/**
 * One row of SyncItemDb: the local and remote side of a file as they were at its last sync.
 */
class SyncItem {
    var id = 0
    var localParentFolder: String? = null
    var localFilename: String? = null
    var localLastModified = 0L
    var localSize = 0L
    var localIsDir = false
    var remoteParentFolder: String? = null
    var remoteFilename: String? = null
    var remoteLastModified = 0L
    var remoteSize = 0L
    var remoteIsDir = false
    var remoteHash: String? = null
    var remoteRev: String? = null
    var syncTime = 0L

    fun updateLocal(file: StorageFile) {
        localParentFolder = file.parent
        localFilename = file.name
        localIsDir = file.isDirectory()
        localLastModified = file.lastModified()
        localSize = if (localIsDir) 0 else file.length()
    }

    fun updateRemote(entry: RemoteEntry) {
        remoteParentFolder = entry.parentPath
        remoteFilename = entry.name
        remoteIsDir = entry.isFolder
        remoteLastModified = entry.modifiedTime
        remoteSize = if (remoteIsDir) 0 else entry.size
        remoteHash = entry.contentHash
    }

    /** The local file differs in kind, size or modification time from the recorded one. */
    fun isLocalChanged(file: StorageFile): Boolean = file.isDirectory() != localIsDir ||
            !localIsDir && (file.length() != localSize || file.lastModified() != localLastModified)

    /** The remote entry differs in kind, size or modification time from the recorded one. */
    fun isRemoteChanged(entry: RemoteEntry): Boolean = entry.isFolder != remoteIsDir ||
            !remoteIsDir && (entry.size != remoteSize || entry.modifiedTime != remoteLastModified)
}
