/*
 * Wraps a native list of scheduled meetings that supports insert, lookup by schedId, indexed
 * access with at, size and clear. Meetings go in as native pointers and come out as fresh
 * non-owning MegaScheduledMeeting wrappers, or as null when native code returns pointer 0. As in
 * the other wrappers, swigCMemOwn decides whether delete frees the native list.
 */
package nz.pribenia.sdk;

/**
 * MegaScheduledMeetingList is a list of MegaScheduledMeeting object
 */
public class MegaScheduledMeetingList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MegaScheduledMeetingList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaScheduledMeetingList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledMeetingList obj) {
    long ptr = 0;
    if (obj != null) {
      // Only an owning wrapper may give its pointer away; a borrowed one throws.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  protected synchronized void delete() {
    // A zero pointer means the list was already deleted or released, so repeated calls do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledMeetingList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MegaScheduledMeetingList() {
    this(megaJNI.new_MegaScheduledMeetingList(), true);
  }

  public static MegaScheduledMeetingList createInstance() {
    long cPtr = megaJNI.MegaScheduledMeetingList_createInstance();
    return (cPtr == 0) ? null : new MegaScheduledMeetingList(cPtr, false);
  }

  MegaScheduledMeetingList copy() {
    long cPtr = megaJNI.MegaScheduledMeetingList_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledMeetingList(cPtr, false);
  }

  public void insert(MegaScheduledMeeting sm) {
    // A null meeting reaches native code as pointer 0 through getCPtr.
    megaJNI.MegaScheduledMeetingList_insert(swigCPtr, this, MegaScheduledMeeting.getCPtr(sm), sm);
  }

  public MegaScheduledMeeting getBySchedId(long schedId) {
    long cPtr = megaJNI.MegaScheduledMeetingList_getBySchedId(swigCPtr, this, schedId);
    // Returns null whenever native code returns pointer 0. Otherwise it returns a new wrapper that
    // does not own the meeting, so the meeting is never freed from Java.
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

  public long size() {
    return megaJNI.MegaScheduledMeetingList_size(swigCPtr, this);
  }

  public MegaScheduledMeeting at(long i) {
    // at takes a long index, the same type that size returns, and wraps its result the same way
    // getBySchedId does.
    long cPtr = megaJNI.MegaScheduledMeetingList_at(swigCPtr, this, i);
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

  public void clear() {
    megaJNI.MegaScheduledMeetingList_clear(swigCPtr, this);
  }

}
