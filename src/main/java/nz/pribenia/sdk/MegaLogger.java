/*
 * Wraps a native logger reached through JNI, keeping its pointer and an ownership flag; delete
 * frees native memory only while owned, and the no-argument constructor connects the object so
 * subclasses can override log.
 */
package nz.pribenia.sdk;

class MegaLogger {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MegaLogger(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaLogger obj) {
    return(obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the pointer to the caller: ownership is cleared before delete, so the native object
   * survives; returns 0 for null and throws if unowned.
   */
  protected static long swigRelease(MegaLogger obj) {
    long ptr = 0;
    if (obj != null) {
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

  /**
   * Zeroing swigCPtr under synchronization makes later calls, such as finalize after an explicit
   * delete, do nothing.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaLogger(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MegaLogger() {
    this(megaJNI.new_MegaLogger(), true);
    megaJNI.MegaLogger_director_connect(this, swigCPtr, true, true);
  }

/**
 * Called for each log message; subclasses override it to handle the message.
 */

  public void log(String time, int loglevel, String source, String message) {
    // Only exact MegaLogger instances call MegaLogger_log; subclasses call the explicit variant.
    if (getClass() == MegaLogger.class) megaJNI.MegaLogger_log(swigCPtr, this, time, loglevel, source, message); else megaJNI.MegaLogger_logSwigExplicitMegaLogger(swigCPtr, this, time, loglevel, source, message);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    megaJNI.MegaLogger_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    megaJNI.MegaLogger_change_ownership(this, swigCPtr, true);
  }

}
