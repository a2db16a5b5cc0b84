// Stand-in for the cloud SDK's class MegaUser, working on a local folder: the logged-in account.
package nz.pribenia.sdk;

public class MegaUser {
    private final String email;
    private final long handle;

    MegaUser(String email, long handle) {
        this.email = email;
        this.handle = handle;
    }

    /**
     * Ignores the native pointer.
     */
    protected MegaUser(long cPtr, boolean cMemoryOwn) {
        this(null, 0);
    }

    public String getEmail() {
        return email;
    }

    public long getHandle() {
        return handle;
    }
}
