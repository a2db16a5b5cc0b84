/*
 * Wraps a native flags object whose whole value can be read as one number with getNumericValue and
 * replaced with importFlagsValue. It can also be tested with isEmpty and cleared with reset. The
 * public constructor owns its native object, but createInstance and copy return wrappers that do
 * not own theirs. delete frees native memory only while swigCMemOwn is true.
 */
package nz.pribenia.sdk;

/**
 * MegaScheduledFlags stores various flags nedded to describe a scheduled meeting
 */
public class MegaScheduledFlags {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MegaScheduledFlags(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaScheduledFlags obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledFlags obj) {
    long ptr = 0;
    if (obj != null) {
      // Releasing a borrowed pointer throws rather than giving away memory this wrapper never
      // owned.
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
    // A zero pointer means the object was already deleted or released, so repeat calls return at
    // once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledFlags(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public final static int FLAGS_SIZE = 1;
  public final static int FLAGS_SEND_EMAILS = 0;
  public MegaScheduledFlags() {
    this(megaJNI.new_MegaScheduledFlags(), true);
  }

  public static MegaScheduledFlags createInstance() {
    long cPtr = megaJNI.MegaScheduledFlags_createInstance();
    // Pointer 0 becomes null; any other pointer gets a non-owning wrapper whose delete will not
    // free it.
    return (cPtr == 0) ? null : new MegaScheduledFlags(cPtr, false);
  }

  MegaScheduledFlags copy() {
    long cPtr = megaJNI.MegaScheduledFlags_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledFlags(cPtr, false);
  }

  public long getNumericValue() {
    return megaJNI.MegaScheduledFlags_getNumericValue(swigCPtr, this);
  }

  public void importFlagsValue(long v) {
    megaJNI.MegaScheduledFlags_importFlagsValue(swigCPtr, this, v);
  }

  public boolean isEmpty() {
    return megaJNI.MegaScheduledFlags_isEmpty(swigCPtr, this);
  }

  public void reset() {
    megaJNI.MegaScheduledFlags_reset(swigCPtr, this);
  }

}
