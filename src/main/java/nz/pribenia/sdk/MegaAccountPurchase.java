/*
 * Wraps an account purchase object reached through a long pointer and an ownership flag, and each
 * getter passes that pointer to megaJNI. Lifetime follows one path: finalize and swigRelease both
 * call delete, which frees the object only while this wrapper owns it and then sets the pointer to
 * 0.
 */
package nz.pribenia.sdk;

/**
 * Object that provides information about an account purchase
 */

@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class MegaAccountPurchase {

    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected MegaAccountPurchase(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaAccountPurchase megaAccountPurchase) {
        return megaAccountPurchase == null ? 0L : megaAccountPurchase.swigCPtr;
    }

    protected static long swigRelease(MegaAccountPurchase megaAccountPurchase) {
        // A null wrapper yields 0L rather than throwing, but a non-null wrapper that does not own
        // its object makes swigReleaseInternal throw.
        return megaAccountPurchase == null ? 0L : swigReleaseInternal(megaAccountPurchase);
    }

    private static long swigReleaseInternal(MegaAccountPurchase megaAccountPurchase) {

        if (!megaAccountPurchase.swigCMemOwn)
            throw new RuntimeException("Cannot release ownership as memory is not owned");

        long swigCPtr = megaAccountPurchase.swigCPtr;

        megaAccountPurchase.swigCMemOwn = false;
        megaAccountPurchase.delete();

        return swigCPtr;
    }

    @SuppressWarnings("Duplicates")
    protected synchronized void delete() {
        if (swigCPtr != 0) {
            // A wrapper built with cMemoryOwn false only drops its pointer here, leaving the
            // object for whoever owns it to free.
            if (swigCMemOwn) {
                swigCMemOwn = false;
                megaJNI.delete_MegaAccountPurchase(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public double getAmount() {
        return megaJNI.MegaAccountPurchase_getAmount(swigCPtr, this);
    }

    public String getCurrency() {
        return megaJNI.MegaAccountPurchase_getCurrency(swigCPtr, this);
    }

    public String getHandle() {
        return megaJNI.MegaAccountPurchase_getHandle(swigCPtr, this);
    }

    public int getMethod() {
        return megaJNI.MegaAccountPurchase_getMethod(swigCPtr, this);
    }

    public long getTimestamp() {
        return megaJNI.MegaAccountPurchase_getTimestamp(swigCPtr, this);
    }

    // The new object is created through megaJNI and owned by this wrapper, so delete or finalize
    // will free it.
    public MegaAccountPurchase() {
        this(megaJNI.new_MegaAccountPurchase(), true);
    }
}
