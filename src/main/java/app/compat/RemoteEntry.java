package app.compat;

/** A file or folder on the remote side of a folder pair. */
public abstract class RemoteEntry {
    public abstract String contentHash();
    public abstract String name();
    public abstract long lastModified();
    public abstract String parentPath();
    public abstract String path();
    public abstract long size();
    public abstract boolean isFolder();

    /**
     * Bean-style names for the abstract members. Subclasses implement only the abstract ones.
     */
    public String getName() { return name(); }
    public String getPath() { return path(); }
    public String getParentPath() { return parentPath(); }
    public long getSize() { return size(); }
    public long getModifiedTime() { return lastModified(); }
    /**
     * getHash and getContentHash both return contentHash().
     */
    public String getHash() { return contentHash(); }
    public String getContentHash() { return contentHash(); }
    /** False where the server may report a size other than the bytes stored. */
    public boolean isSizeExact() { return true; }
    /**
     * Delegates to isSizeExact, so override that one instead.
     */
    public boolean isSizeReliable() { return isSizeExact(); }
    /** The parent folder's path, under which SyncItemDb keeps the entry's record. */
    public String getParentId() { return parentPath(); }
}
