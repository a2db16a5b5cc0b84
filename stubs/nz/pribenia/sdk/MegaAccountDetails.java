// Stand-in for the cloud SDK's class MegaAccountDetails, working on a local folder: bytes used under the account's folder and its quota.
package nz.pribenia.sdk;

public class MegaAccountDetails {
    private final long used, max;

    MegaAccountDetails(long used, long max) {
        this.used = used;
        this.max = max;
    }

    public long getStorageMax() {
        return max;
    }

    public long getStorageUsed() {
        return used;
    }
}
