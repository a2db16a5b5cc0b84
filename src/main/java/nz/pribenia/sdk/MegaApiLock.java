/*
 * Wraps a lock object reached through a long pointer, and each public method passes that pointer
 * to megaJNI. Delete frees the object only while this wrapper owns it and then sets the pointer to
 * 0, and finalize calls delete.
 */
package nz.pribenia.sdk;

/**
 * There is no public constructor, so instances come only from the protected constructor with an
 * existing pointer.
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class MegaApiLock {

    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected MegaApiLock(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaApiLock megaApiLock) {
        return megaApiLock == null ? 0L : megaApiLock.swigCPtr;
    }

    protected static long swigRelease(MegaApiLock megaApiLock) {
        return megaApiLock == null ? 0L : swigReleaseInternal(megaApiLock);
    }

    private static long swigReleaseInternal(MegaApiLock megaApiLock) {

        if (!megaApiLock.swigCMemOwn)
            throw new RuntimeException("Cannot release ownership as memory is not owned");

        long swigCPtr = megaApiLock.swigCPtr;

        megaApiLock.swigCMemOwn = false;
        megaApiLock.delete();

        return swigCPtr;
    }

    @SuppressWarnings("Duplicates")
    protected synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                megaJNI.delete_MegaApiLock(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void lockOnce() {
        megaJNI.MegaApiLock_lockOnce(swigCPtr, this);
    }

    // cmsTimeout is passed through unchanged, and the boolean that megaJNI returns is the result.
    public boolean tryLockFor(long cmsTimeout) {
        return megaJNI.MegaApiLock_tryLockFor(swigCPtr, this, cmsTimeout);
    }

    public void unlockOnce() {
        megaJNI.MegaApiLock_unlockOnce(swigCPtr, this);
    }
}
