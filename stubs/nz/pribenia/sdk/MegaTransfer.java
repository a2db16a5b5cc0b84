// Stand-in for the cloud SDK's class MegaTransfer, working on a local folder: one file copy into or out of the account's folder.
package nz.pribenia.sdk;

public class MegaTransfer {
    public static final int TYPE_DOWNLOAD = 0, TYPE_UPLOAD = 1;
    final int type;
    private final String fileName;
    private final MegaCancelToken token;
    volatile long transferredBytes;
    private volatile boolean cancelled;

    MegaTransfer(int type, String fileName, MegaCancelToken token) {
        this.type = type;
        this.fileName = fileName;
        this.token = token;
    }

    /**
     * Ignores the native pointer, unlike the SWIG class, which wraps it.
     */
    protected MegaTransfer(long cPtr, boolean cMemoryOwn) {
        this(TYPE_DOWNLOAD, null, null);
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public String getFileName() {
        return fileName;
    }

    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled || (token != null && token.isCancelled());
    }
}
