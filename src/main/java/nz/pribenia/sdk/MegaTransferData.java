package nz.pribenia.sdk;

import java.math.BigInteger;

/**
 * @brief Control information about transfers
 *
 * Holds the number, tags and priorities of the queued uploads and downloads.
 */
public class MegaTransferData {
	/**
	 * Ownership flag: true only when this wrapper created or copied the native object and must
	 * free it.
	 */
	protected transient boolean swigCMemOwn;
	/**
	 * Native address; 0 means released or deleted, and getCPtr also returns 0 for a null wrapper.
	 */
	private transient long swigCPtr;

	protected MegaTransferData(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(MegaTransferData obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	protected static long swigRelease(MegaTransferData obj) {
		long ptr = 0L;
		if (obj != null)
		{
			// Releasing a borrowed pointer would leave no one to free it, so it is refused with an
			// exception.
			if (!obj.swigCMemOwn)
				throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			// Cleared before delete() so the pointer is handed to the caller instead of being
			// freed here.
			obj.swigCMemOwn = false;
			obj.delete();
		}
		return ptr;
	}

	MegaTransferData copy() {
		long cPtr = megaJNI.MegaTransferData_copy(this.swigCPtr, this);
		// The copy is wrapped as owned, so delete() or the finalizer frees the native copy.
		return (cPtr == 0L) ? null : new MegaTransferData(cPtr, true);
	}

	protected synchronized void delete() {
		if (swigCPtr != 0L) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				megaJNI.delete_MegaTransferData(swigCPtr);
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
	public MegaTransferData() {
		// Creates an owned native object that delete() or the finalizer frees.
		this(megaJNI.new_MegaTransferData(), true);
	}

	/**
	 * @brief Get the priority of a download transfer in the queue.
	 *
	 * @param i int index of a transfer for which you need to know the priority value
	 * @return BigInteger value.
	 */
	public BigInteger getDownloadPriority(int i) {
		// Returned as BigInteger so values above Long.MAX_VALUE keep their full range.
		return megaJNI.MegaTransferData_getDownloadPriority(swigCPtr, this, i);
	}

	/**
	 * @brief Get specific tag for the download transfer identified with an index.
	 *
	 * @param i int index of the transfer
	 * @return int value tag
	 */
	public int getDownloadTag(int i) {
		return megaJNI.MegaTransferData_getDownloadTag(swigCPtr, this, i);
	}

	/**
	 * @brief Returns the last received value of the notification number
	 *
	 * @return The global notification number
	 */
	public long getNotificationNumber() {
		return megaJNI.MegaTransferData_getNotificationNumber(swigCPtr, this);
	}

	/**
	 * @brief Get the number of download transfers
	 *
	 * @return Number of download transfers.
	 */
	public int getNumDownloads() {
		return megaJNI.MegaTransferData_getNumDownloads(swigCPtr, this);
	}

	/**
	 * @brief Get the number of upload transfers
	 *
	 * @return Number of upload transfers.
	 */
	public int getNumUploads() {
		return megaJNI.MegaTransferData_getNumUploads(swigCPtr, this);
	}

	/**
	 * @brief Get the priority of an upload transfer in the queue.
	 *
	 * @param i int index of a transfer for which you need to know the priority value
	 * @return BigInteger value.
	 */
	public BigInteger getUploadPriority(int i) {
		return megaJNI.MegaTransferData_getUploadPriority(swigCPtr, this, i);
	}

	/**
	 * @brief Get specific tag for the upload transfer identified with an index.
	 *
	 * @param i int index of the transfer
	 * @return int value tag
	 */
	public int getUploadTag(int i) {
		return megaJNI.MegaTransferData_getUploadTag(swigCPtr, this, i);
	}

}
