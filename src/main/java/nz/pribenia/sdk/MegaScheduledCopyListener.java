/*
 * Forwards backup lifecycle callbacks (start, temporary error, finish, update and state change) to
 * a native listener reached through swigCPtr. Each argument is passed both as a native pointer and
 * as the Java reference. Ownership follows swigCMemOwn: the public constructor creates and owns a
 * native listener, and delete frees it only while owned, then zeroes the pointer.
 */
package nz.pribenia.sdk;

public class MegaScheduledCopyListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MegaScheduledCopyListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaScheduledCopyListener obj) {
    // Null maps to 0; this is also how a null api, backup or error reaches native code in the
    // callbacks below.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledCopyListener obj) {
    long ptr = 0;
    if (obj != null) {
      // Only an owning wrapper can hand its pointer on; otherwise this throws.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Ownership is cleared before delete, which stops delete from freeing the memory the caller
      // now takes over.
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
   * Synchronized and repeatable: after the first call the pointer is 0, so later calls, including
   * the one from finalize, do nothing.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledCopyListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MegaScheduledCopyListener() {
    this(megaJNI.new_MegaScheduledCopyListener(), true);
  }

  public void onBackupStart(MegaApi api, MegaScheduledCopy backup) {
    megaJNI.MegaScheduledCopyListener_onBackupStart(swigCPtr, this, MegaApi.getCPtr(api), api, MegaScheduledCopy.getCPtr(backup), backup);
  }

  public void onBackupTemporaryError(MegaApi api, MegaScheduledCopy backup, MegaError e) {
    megaJNI.MegaScheduledCopyListener_onBackupTemporaryError(swigCPtr, this, MegaApi.getCPtr(api), api, MegaScheduledCopy.getCPtr(backup), backup, MegaError.getCPtr(e), e);
  }

  public void onBackupFinish(MegaApi api, MegaScheduledCopy backup, MegaError e) {
    megaJNI.MegaScheduledCopyListener_onBackupFinish(swigCPtr, this, MegaApi.getCPtr(api), api, MegaScheduledCopy.getCPtr(backup), backup, MegaError.getCPtr(e), e);
  }

  public void onBackupUpdate(MegaApi api, MegaScheduledCopy backup) {
    megaJNI.MegaScheduledCopyListener_onBackupUpdate(swigCPtr, this, MegaApi.getCPtr(api), api, MegaScheduledCopy.getCPtr(backup), backup);
  }

  public void onBackupStateChanged(MegaApi api, MegaScheduledCopy backup) {
    megaJNI.MegaScheduledCopyListener_onBackupStateChanged(swigCPtr, this, MegaApi.getCPtr(api), api, MegaScheduledCopy.getCPtr(backup), backup);
  }

}
