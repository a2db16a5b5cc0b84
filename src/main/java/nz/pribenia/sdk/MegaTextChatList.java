/*
 * Wraps a native chat list held through a JNI pointer and tracks whether this Java object owns
 * that memory. delete() frees the native list only when owned, then zeroes the pointer, so later
 * calls, including from finalize(), do nothing.
 */
package nz.pribenia.sdk;

public class MegaTextChatList {
	protected transient boolean swigCMemOwn;
	private transient long swigCPtr;

	protected MegaTextChatList(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(MegaTextChatList obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	protected static long swigRelease(MegaTextChatList obj) {
		long ptr = 0L;
		if (obj != null)
		{
			if (!obj.swigCMemOwn)
				throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			// Clearing ownership first makes delete() only zero the pointer, so the caller now
			// owns the returned address.
			obj.swigCMemOwn = false;
			obj.delete();
		}
		return ptr;
	}

	MegaTextChatList copy() {
		// The copy is wrapped as owned, so delete() on it frees the native copy.
		long cPtr = megaJNI.MegaTextChatList_copy(this.swigCPtr, this);
		return (cPtr == 0L) ? null : new MegaTextChatList(cPtr, true);
	}

	protected synchronized void delete() {
		if (swigCPtr != 0L) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				megaJNI.delete_MegaTextChatList(swigCPtr);
			}
			swigCPtr = 0L;
		}
	}

	protected void finalize() {
		delete();
	}

	public MegaTextChatList() {
		this(megaJNI.new_MegaTextChatList(), true);
	}

	public MegaTextChat get(long i) {
		long cPtr = megaJNI.MegaTextChatList_get(this.swigCPtr, this, i);
		// Items are wrapped as unowned, so their wrappers never free them.
		return (cPtr == 0L) ? null : new MegaTextChat(cPtr, false);
	}

	public int size() {
		return megaJNI.MegaTextChatList_size(this.swigCPtr, this);
	}

}
