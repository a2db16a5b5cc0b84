/*
 * Wraps a native scheduled copy object behind the pointer in swigCPtr. Every getter forwards that
 * pointer and this object to megaJNI and returns the answer unchanged. swigCMemOwn tracks who owns
 * the native memory: the public constructor creates and owns a new native object, while wrappers
 * built from returned pointers own nothing. delete can be reached directly, through swigRelease or
 * through finalize; it frees native memory only while ownership is held, then zeroes the pointer
 * so later calls do nothing.
 */
package nz.pribenia.sdk;

public class MegaScheduledCopy {
  /**
   * Native address, or 0 once this wrapper has been deleted or released.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native object. It is cleared before freeing, so a
   * repeated delete cannot free the same memory twice.
   */
  protected transient boolean swigCMemOwn;

  protected MegaScheduledCopy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaScheduledCopy obj) {
    // A null wrapper maps to pointer 0, so callers can hand null straight to native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledCopy obj) {
    long ptr = 0;
    if (obj != null) {
      // Releasing requires ownership; a borrowed pointer throws instead of being passed on.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Ownership is cleared first, so the following delete only zeroes the pointer without
      // freeing it, and the returned address stays valid for its new owner.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Lets garbage collection free owned native memory if delete was never called explicitly.
    delete();
  }

  /**
   * Synchronized so a finalizer and an explicit call cannot both pass the checks and free the same
   * object.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledCopy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * State codes as plain ints: canceled and failed are negative, and the remaining states count up
   * from 0 to 4.
   */
  public final static int SCHEDULED_COPY_CANCELED = -1;
  public final static int SCHEDULED_COPY_FAILED = -2;
  public final static int SCHEDULED_COPY_INITIALSCAN = 0;
  public final static int SCHEDULED_COPY_ACTIVE = 1;
  public final static int SCHEDULED_COPY_ONGOING = 2;
  public final static int SCHEDULED_COPY_SKIPPING = 3;
  public final static int SCHEDULED_COPY_REMOVING_EXCEEDING = 4;
  public MegaScheduledCopy() {
    this(megaJNI.new_MegaScheduledCopy(), true);
  }

  MegaScheduledCopy copy() {
    long cPtr = megaJNI.MegaScheduledCopy_copy(swigCPtr, this);
    // The wrapper is built with ownership false, so deleting it never frees the native copy; a
    // pointer of 0 becomes null.
    return (cPtr == 0) ? null : new MegaScheduledCopy(cPtr, false);
  }

  public long getMegaHandle() {
    return megaJNI.MegaScheduledCopy_getMegaHandle(swigCPtr, this);
  }

  public String getLocalFolder() {
    return megaJNI.MegaScheduledCopy_getLocalFolder(swigCPtr, this);
  }

  public long getPeriod() {
    return megaJNI.MegaScheduledCopy_getPeriod(swigCPtr, this);
  }

  public String getPeriodString() {
    return megaJNI.MegaScheduledCopy_getPeriodString(swigCPtr, this);
  }

  public long getMeanSpeed() {
    return megaJNI.MegaScheduledCopy_getMeanSpeed(swigCPtr, this);
  }

  public long getTotalBytes() {
    return megaJNI.MegaScheduledCopy_getTotalBytes(swigCPtr, this);
  }

  public long getTransferredBytes() {
    return megaJNI.MegaScheduledCopy_getTransferredBytes(swigCPtr, this);
  }

  public long getNumberFolders() {
    return megaJNI.MegaScheduledCopy_getNumberFolders(swigCPtr, this);
  }

  public long getNumberFiles() {
    return megaJNI.MegaScheduledCopy_getNumberFiles(swigCPtr, this);
  }

  public long getUpdateTime() {
    return megaJNI.MegaScheduledCopy_getUpdateTime(swigCPtr, this);
  }

  public long getCurrentBKStartTime() {
    return megaJNI.MegaScheduledCopy_getCurrentBKStartTime(swigCPtr, this);
  }

  public long getSpeed() {
    return megaJNI.MegaScheduledCopy_getSpeed(swigCPtr, this);
  }

  public int getTag() {
    return megaJNI.MegaScheduledCopy_getTag(swigCPtr, this);
  }

  public long getTotalFiles() {
    return megaJNI.MegaScheduledCopy_getTotalFiles(swigCPtr, this);
  }

  public long getNextStartTime(long ctime) {
    // This overload passes ctime to native code; the no-argument form below sends no time value.
    return megaJNI.MegaScheduledCopy_getNextStartTime__SWIG_0(swigCPtr, this, ctime);
  }

  public long getNextStartTime() {
    return megaJNI.MegaScheduledCopy_getNextStartTime__SWIG_1(swigCPtr, this);
  }

  public int getMaxBackups() {
    return megaJNI.MegaScheduledCopy_getMaxBackups(swigCPtr, this);
  }

  public MegaTransferList getFailedTransfers() {
    long cPtr = megaJNI.MegaScheduledCopy_getFailedTransfers(swigCPtr, this);
    // Returns null when native code gives pointer 0; otherwise returns a MegaTransferList that
    // does not own its native list.
    return (cPtr == 0) ? null : new MegaTransferList(cPtr, false);
  }

  public int getState() {
    return megaJNI.MegaScheduledCopy_getState(swigCPtr, this);
  }

  public boolean getAttendPastBackups() {
    return megaJNI.MegaScheduledCopy_getAttendPastBackups(swigCPtr, this);
  }

}
