package nz.pribenia.sdk;

/**
 * Wraps a native time zone table; zone indexes from getDefault() are passed to getTimeOffset and
 * getTimeZone.
 */
public class MegaTimeZoneDetails {
	protected transient boolean swigCMemOwn;
	private transient long swigCPtr;

	protected MegaTimeZoneDetails(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(MegaTimeZoneDetails obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	protected static long swigRelease(MegaTimeZoneDetails obj) {
		long ptr = 0L;
		if (obj != null)
		{
			// Only an owning wrapper can hand its pointer over; afterwards this object holds 0 and
			// delete() frees nothing.
			if (!obj.swigCMemOwn)
				throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			obj.swigCMemOwn = false;
			obj.delete();
		}
		return ptr;
	}

	MegaTimeZoneDetails copy() {
		long cPtr = megaJNI.MegaTimeZoneDetails_copy(this.swigCPtr, this);
		// Unlike the list copies, this copy is owned, so its native memory is freed when it is
		// deleted or finalized.
		return (cPtr == 0L) ? null : new MegaTimeZoneDetails(cPtr, true);
	}

	/**
	 * Synchronized and idempotent: a second call, or the finalizer after an explicit delete, finds
	 * 0 and does nothing.
	 */
	protected synchronized void delete() {
		if (swigCPtr != 0L) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				megaJNI.delete_MegaTimeZoneDetails(swigCPtr);
			}
			swigCPtr = 0L;
		}
	}

	/**
	 * Runs at garbage collection, so native memory may stay allocated long after the last use
	 * unless delete() is called first.
	 */
	protected void finalize() {
		delete();
	}

	/**
	 * @brief Constructor
	 */
	public MegaTimeZoneDetails() {
		this(megaJNI.new_MegaTimeZoneDetails(), true);
	}

	/**
	 * @brief Returns zone index for the default time zone
	 *
	 * Use with getTimeOffset(int) and getTimeZone(int)
	 *
	 * @return zone index to be used as parameter for getTimeZone and getTimeOffset
	 */
	public int getDefault() {
		return megaJNI.MegaTimeZoneDetails_getDefault(swigCPtr, this);
	}

	/**
	 * @brief Returns total number of time zones available.
	 *
	 * @return number of time zones
	 */
	public int getNumTimeZones() {
		return megaJNI.MegaTimeZoneDetails_getNumTimeZones(swigCPtr, this);
	}

	/**
	 * @brief Returns time offset shift (to UTC) for the specified time zone
	 *
	 * @param i zone index
	 * @return time shift
	 */
	public int getTimeOffset(int i) {
		return megaJNI.MegaTimeZoneDetails_getTimeOffset(swigCPtr, this, i);
	}

	/**
	 * @brief Returns details for a time zone
	 *
	 * @param i zone index
	 * @return name of the requested timezone
	 */
	public String getTimeZone(int i) {
		return megaJNI.MegaTimeZoneDetails_getTimeZone(swigCPtr, this, i);
	}

}
