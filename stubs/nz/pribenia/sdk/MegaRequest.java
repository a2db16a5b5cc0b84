// Stand-in for the cloud SDK's class MegaRequest, working on a local folder: progress and result of one request.
package nz.pribenia.sdk;

public class MegaRequest {
    volatile long totalBytes, transferredBytes;
    volatile MegaAccountDetails details;
    volatile String text;

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public MegaAccountDetails getMegaAccountDetails() {
        return details;
    }

    public String getText() {
        return text;
    }
}
