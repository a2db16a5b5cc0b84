/*
 * Holds a scheduled meeting in native memory and exposes its fields through read-only accessors,
 * each forwarding swigCPtr to megaJNI. createInstance builds a meeting from all its values at
 * once, passing flags and rules as native pointers. flags and rules come back wrapped in new
 * MegaScheduledFlags and MegaScheduledRules objects. Only the public no-arg constructor yields an
 * owning wrapper; every other wrapper here is built with ownership false, so delete on it only
 * zeroes the pointer.
 */
package nz.pribenia.sdk;

/**
 * MegaScheduledMeeting stores all the information related to a scheduled meeting
 */
public class MegaScheduledMeeting {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MegaScheduledMeeting(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaScheduledMeeting obj) {
    // Null maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledMeeting obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Ownership is dropped before delete, so the pointer returned to the caller is not freed.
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
    // Synchronized and guarded by the zero check, so finalize and an explicit call together free
    // the native meeting at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledMeeting(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MegaScheduledMeeting() {
    this(megaJNI.new_MegaScheduledMeeting(), true);
  }

  public static MegaScheduledMeeting createInstance(long schedId, long parentSchedId, long organizerUserid, long chatid, int cancelled, String attributes, long startDateTime, long endDateTime, String timezone, String description, String title, long overrides, MegaScheduledFlags flags, MegaScheduledRules rules) {
    // A null flags or rules argument reaches native code as pointer 0 through getCPtr; all other
    // arguments pass through unchanged.
    long cPtr = megaJNI.MegaScheduledMeeting_createInstance(schedId, parentSchedId, organizerUserid, chatid, cancelled, attributes, startDateTime, endDateTime, timezone, description, title, overrides, MegaScheduledFlags.getCPtr(flags), flags, MegaScheduledRules.getCPtr(rules), rules);
    // Pointer 0 from native code yields null; otherwise this returns a wrapper that does not own
    // the new meeting.
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

  public long schedId() {
    return megaJNI.MegaScheduledMeeting_schedId(swigCPtr, this);
  }

  public long parentSchedId() {
    return megaJNI.MegaScheduledMeeting_parentSchedId(swigCPtr, this);
  }

  public long organizerUserid() {
    return megaJNI.MegaScheduledMeeting_organizerUserid(swigCPtr, this);
  }

  public long chatid() {
    return megaJNI.MegaScheduledMeeting_chatid(swigCPtr, this);
  }

  public int cancelled() {
    return megaJNI.MegaScheduledMeeting_cancelled(swigCPtr, this);
  }

  public String attributes() {
    return megaJNI.MegaScheduledMeeting_attributes(swigCPtr, this);
  }

  public long startDateTime() {
    return megaJNI.MegaScheduledMeeting_startDateTime(swigCPtr, this);
  }

  public long endDateTime() {
    return megaJNI.MegaScheduledMeeting_endDateTime(swigCPtr, this);
  }

  public String timezone() {
    return megaJNI.MegaScheduledMeeting_timezone(swigCPtr, this);
  }

  public String description() {
    return megaJNI.MegaScheduledMeeting_description(swigCPtr, this);
  }

  public String title() {
    return megaJNI.MegaScheduledMeeting_title(swigCPtr, this);
  }

  public long overrides() {
    return megaJNI.MegaScheduledMeeting_overrides(swigCPtr, this);
  }

  public MegaScheduledFlags flags() {
    long cPtr = megaJNI.MegaScheduledMeeting_flags(swigCPtr, this);
    // Each call wraps the returned pointer in a fresh non-owning MegaScheduledFlags, or returns
    // null for 0. Deleting that wrapper never frees the meeting's flags.
    return (cPtr == 0) ? null : new MegaScheduledFlags(cPtr, false);
  }

  public MegaScheduledRules rules() {
    long cPtr = megaJNI.MegaScheduledMeeting_rules(swigCPtr, this);
    // Same pattern for rules: null for pointer 0, otherwise a non-owning MegaScheduledRules.
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  MegaScheduledMeeting copy() {
    long cPtr = megaJNI.MegaScheduledMeeting_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

}
