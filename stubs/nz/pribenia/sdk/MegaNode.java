// Stand-in for the cloud SDK's class MegaNode, working on a local folder: one file or folder under the account's folder.
package nz.pribenia.sdk;

import java.io.File;

public class MegaNode {
    public static final int TYPE_FILE = 0, TYPE_FOLDER = 1;
    final File file;
    private final String fingerprint;
    private final long handle, size, mtime, ctime;
    private final boolean folder;

    MegaNode(File file, boolean folder, long handle, long size, long mtime, long ctime, String fingerprint) {
        this.file = file;
        this.folder = folder;
        this.handle = handle;
        this.size = size;
        this.mtime = mtime;
        this.ctime = ctime;
        this.fingerprint = fingerprint;
    }

    public String getName() {
        return file.getName();
    }

    public long getHandle() {
        return handle;
    }

    public long getSize() {
        return size;
    }

    public boolean isFile() {
        return !isFolder();
    }

    public boolean isFolder() {
        return folder;
    }

    /**
     * Always false in this stub, unlike the SDK, where the top node of a folder that another user
     * shares answers true.
     */
    public boolean isInShare() {
        return false;
    }

    public long getModificationTime() {
        return mtime;
    }

    public long getCreationTime() {
        return ctime;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public int getType() {
        return isFolder() ? TYPE_FOLDER : TYPE_FILE;
    }
}
