/*
 * Wraps an account balance object reached through a long pointer and an ownership flag, and reads
 * its amount and currency by passing that pointer to megaJNI. The ownership flag decides whether
 * delete frees the object. Finalize and swigRelease both end in delete, which leaves the pointer
 * at 0.
 */
package nz.pribenia.sdk;

/**
 * Object that provides information about the account balance
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class MegaAccountBalance {

    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected MegaAccountBalance(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaAccountBalance megaAccountBalance) {
        return megaAccountBalance == null ? 0L : megaAccountBalance.swigCPtr;
    }

    protected static long swigRelease(MegaAccountBalance megaAccountBalance) {
        return megaAccountBalance == null ? 0L : swigReleaseInternal(megaAccountBalance);
    }

    private static long swigReleaseInternal(MegaAccountBalance megaAccountBalance) {

        if (!megaAccountBalance.swigCMemOwn)
            throw new RuntimeException("Cannot release ownership as memory is not owned");

        long swigCPtr = megaAccountBalance.swigCPtr;

        // Ownership is cleared before delete so the object handed to the caller is not freed. The
        // pointer was copied first because delete sets it to 0.
        megaAccountBalance.swigCMemOwn = false;
        megaAccountBalance.delete();

        return swigCPtr;
    }

    @SuppressWarnings("Duplicates")
    protected synchronized void delete() {
        // Zeroing the pointer after the first call makes repeat calls do nothing, such as finalize
        // after an explicit delete.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                megaJNI.delete_MegaAccountBalance(swigCPtr);
            }

            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public double getAmount() {
        return megaJNI.MegaAccountBalance_getAmount(swigCPtr, this);
    }

    public String getCurrency() {
        return megaJNI.MegaAccountBalance_getCurrency(swigCPtr, this);
    }

    public MegaAccountBalance() {
        this(megaJNI.new_MegaAccountBalance(), true);
    }
}
