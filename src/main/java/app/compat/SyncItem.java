package app.compat;

/**
 * One row of SyncItemDb: the local and the remote side of a file as they were at its last sync.
 * Callers use several names for the same member; the aliases below are those names.
 */
public class SyncItem {
    public int id;
    /**
     * remoteRev is not set by updateRemote.
     */
    public String localParentFolder, localFilename, remoteParentFolder, remoteFilename, remoteHash, remoteRev;
    public long localLastModified, localSize, remoteLastModified, remoteSize, syncTime;
    public boolean localIsDir, remoteIsDir;

    /**
     * Call after syncing the file, so later isLocalChanged calls compare against this state.
     */
    public void updateLocal(StorageFile file) {
        localParentFolder = file.getParent();
        localFilename = file.getName();
        localIsDir = file.isDirectory();
        localLastModified = file.lastModified();
        // Folders record size 0, and isLocalChanged ignores size for folders.
        localSize = localIsDir ? 0 : file.length();
    }

    public void updateRemote(RemoteEntry entry) {
        remoteParentFolder = entry.parentPath();
        remoteFilename = entry.name();
        remoteIsDir = entry.isFolder();
        remoteLastModified = entry.lastModified();
        remoteSize = remoteIsDir ? 0 : entry.size();
        // The hash is taken for folders too, unlike the size.
        remoteHash = entry.contentHash();
    }

    /** The local file differs in kind, size or modification time from the recorded one. */
    public boolean isLocalChanged(StorageFile file) {
        // && binds tighter than ||. A folder counts as changed only when it is no longer a folder,
        // and size and time are checked for files only.
        return file.isDirectory() != localIsDir || !localIsDir && (file.length() != localSize || file.lastModified() != localLastModified);
    }

    /** The remote entry differs in kind, size or modification time from the recorded one. */
    public boolean isRemoteChanged(RemoteEntry entry) {
        // The same rule as isLocalChanged, applied to the remote side.
        return entry.isFolder() != remoteIsDir || !remoteIsDir && (entry.size() != remoteSize || entry.lastModified() != remoteLastModified);
    }

    public boolean hasLocalChanged(StorageFile file) { return isLocalChanged(file); }
    public boolean hasRemoteChanged(RemoteEntry entry) { return isRemoteChanged(entry); }
    public void setLocal(StorageFile file) { updateLocal(file); }
    public void setRemote(RemoteEntry entry) { updateRemote(entry); }
    /**
     * Despite its name, this sets syncTime, not a modification time.
     */
    public void setModified(long time) { syncTime = time; }
    public void updateSyncTime(long time) { syncTime = time; }
    public long getSyncedAt() { return syncTime; }
    public void setSyncedAt(long time) { syncTime = time; }
    public String getRemoteContentHash() { return remoteHash; }
    public void setRemoteContentHash(String hash) { remoteHash = hash; }
    public String getLocalParent() { return localParentFolder; }
    /**
     * Same as getLocalParent: the file's parent folder.
     */
    public String getLocalRoot() { return localParentFolder; }
    public String getLocalName() { return localFilename; }
    public String getRemoteParent() { return remoteParentFolder; }
    public String getRemoteRoot() { return remoteParentFolder; }
    public String getRemoteName() { return remoteFilename; }
}
