package nz.pribenia.sdk;

/**
 * Wraps a native transfer list; there is no copy method, only ownership handover through
 * swigRelease.
 */
public class MegaTransferList {
	protected transient boolean swigCMemOwn;
	private transient long swigCPtr;

	protected MegaTransferList(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(MegaTransferList obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	protected static long swigRelease(MegaTransferList obj) {
		long ptr = 0L;
		if (obj != null)
		{
			if (!obj.swigCMemOwn)
				throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			obj.swigCMemOwn = false;
			// Ownership is already cleared, so this only zeroes swigCPtr and the caller now owns
			// the returned pointer.
			obj.delete();
		}
		return ptr;
	}

	protected synchronized void delete() {
		if (swigCPtr != 0L) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				megaJNI.delete_MegaTransferList(swigCPtr);
			}
			swigCPtr = 0L;
		}
	}

	protected void finalize() {
		delete();
	}

	/**
	 * @brief Constructor
	 */
	public MegaTransferList() {
		this(megaJNI.new_MegaTransferList(), true);
	}

	/**
	 * @brief Returns the transfer at the given position in the list
	 *
	 * The returned object is not owned by the caller.
	 *
	 * @param i index of the transfer on the list
	 * @return MegaTransfer details, or null if there is none.
	 */
	public MegaTransfer get(int i) {
		// A 0 pointer from native code becomes null rather than a wrapper around an empty handle.
		long cPtr = megaJNI.MegaTransferList_get(swigCPtr, this, i);
		// The transfer is borrowed from this list and becomes invalid once the list is deleted.
		return (cPtr == 0L) ? null : new MegaTransfer(cPtr, false);
	}

	/**
	 * @brief Returns the number of transfers in the list
	 *
	 * @return Number of transfers in the list
	 */
	public int size() {
		return megaJNI.MegaTransferList_size(swigCPtr, this);
	}

}
