/*
 * Wraps an account transaction object reached through a long pointer and an ownership flag, and
 * every getter passes that pointer to megaJNI. An object made by the public constructor is owned
 * and is freed by delete or finalize. One wrapped with ownership false is never freed here, and
 * swigRelease hands an owned object's pointer to the caller.
 */
package nz.pribenia.sdk;

/**
 * Object that provides information about an account transaction
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class MegaAccountTransaction {

    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected MegaAccountTransaction(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    // Returns 0L for a null wrapper, and also 0 for one already deleted or released, since delete
    // zeroes the pointer.
    protected static long getCPtr(MegaAccountTransaction megaAccountTransaction) {
        return megaAccountTransaction == null ? 0L : megaAccountTransaction.swigCPtr;
    }

    protected static long swigRelease(MegaAccountTransaction megaAccountTransaction) {
        return megaAccountTransaction == null ? 0L : swigReleaseInternal(megaAccountTransaction);
    }

    private static long swigReleaseInternal(MegaAccountTransaction megaAccountTransaction) {

        if (!megaAccountTransaction.swigCMemOwn)
            throw new RuntimeException("Cannot release ownership as memory is not owned");

        long swigCPtr = megaAccountTransaction.swigCPtr;

        // Clearing ownership before delete means delete only zeroes the pointer, and the copy kept
        // above is what the caller receives.
        megaAccountTransaction.swigCMemOwn = false;
        megaAccountTransaction.delete();

        return swigCPtr;
    }

    @SuppressWarnings("Duplicates")
    protected synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                megaJNI.delete_MegaAccountTransaction(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public double getAmount() {
        return megaJNI.MegaAccountTransaction_getAmount(swigCPtr, this);
    }

    public String getCurrency() {
        return megaJNI.MegaAccountTransaction_getCurrency(swigCPtr, this);
    }

    public String getHandle() {
        return megaJNI.MegaAccountTransaction_getHandle(swigCPtr, this);
    }

    public long getTimestamp() {
        return megaJNI.MegaAccountTransaction_getTimestamp(swigCPtr, this);
    }

    public MegaAccountTransaction() {
        this(megaJNI.new_MegaAccountTransaction(), true);
    }
}
