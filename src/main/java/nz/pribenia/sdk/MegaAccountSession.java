/*
 * Wraps an account session object reached through a long pointer. Each read method hands that
 * pointer to megaJNI and returns its result unchanged. The ownership flag set at construction
 * decides whether delete frees the object. Finalize, swigRelease and an explicit delete all go
 * through that one method, which leaves the pointer at 0.
 */
package nz.pribenia.sdk;

/**
 * Object that provides information about an account session
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class MegaAccountSession {

    // True only while this wrapper is responsible for freeing the object, and cleared by both
    // delete and swigReleaseInternal.
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected MegaAccountSession(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaAccountSession megaAccountSession) {
        return megaAccountSession == null ? 0L : megaAccountSession.swigCPtr;
    }

    protected static long swigRelease(MegaAccountSession megaAccountSession) {
        return megaAccountSession == null ? 0L : swigReleaseInternal(megaAccountSession);
    }

    private static long swigReleaseInternal(MegaAccountSession megaAccountSession) {

        // Releasing an object this wrapper does not own is refused, so the caller never takes over
        // a pointer the wrapper had no right to hand on.
        if (!megaAccountSession.swigCMemOwn)
            throw new RuntimeException("Cannot release ownership as memory is not owned");

        // Example: an owned wrapper holding pointer p returns p, and afterwards holds pointer 0
        // with ownership false.
        long swigCPtr = megaAccountSession.swigCPtr;

        megaAccountSession.swigCMemOwn = false;
        megaAccountSession.delete();

        return swigCPtr;
    }

    // Synchronized so that a finalize call and an explicit delete on another thread cannot both
    // free the object.
    @SuppressWarnings("Duplicates")
    protected synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                megaJNI.delete_MegaAccountSession(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public String getCountry() {
        return megaJNI.MegaAccountSession_getCountry(swigCPtr, this);
    }

    public long getCreationTimestamp() {
        return megaJNI.MegaAccountSession_getCreationTimestamp(swigCPtr, this);
    }

    public String getDeviceId() {
        return megaJNI.MegaAccountSession_getDeviceId(swigCPtr, this);
    }

    public long getHandle() {
        return megaJNI.MegaAccountSession_getHandle(swigCPtr, this);
    }

    public String getIP() {
        return megaJNI.MegaAccountSession_getIP(swigCPtr, this);
    }

    public long getMostRecentUsage() {
        return megaJNI.MegaAccountSession_getMostRecentUsage(swigCPtr, this);
    }

    public String getUserAgent() {
        return megaJNI.MegaAccountSession_getUserAgent(swigCPtr, this);
    }

    public boolean isAlive() {
        return megaJNI.MegaAccountSession_isAlive(swigCPtr, this);
    }

    public boolean isCurrent() {
        return megaJNI.MegaAccountSession_isCurrent(swigCPtr, this);
    }

    public MegaAccountSession() {
        this(megaJNI.new_MegaAccountSession(), true);
    }
}
