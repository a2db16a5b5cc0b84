/*
 * Reads counters and flags from a native statistics object for one sync, with one megaJNI call per
 * getter, and frees owning wrappers once through delete() or finalize.
 */
package nz.pribenia.sdk;

public class MegaSyncStats {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * No public constructor: wrappers come from copy() or other code in this package and its
   * subclasses, which set cMemoryOwn.
   */
  protected MegaSyncStats(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaSyncStats obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws for a non-owning wrapper; otherwise drops ownership so delete() frees nothing, and
   * returns the address.
   */
  protected static long swigRelease(MegaSyncStats obj) {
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

  /**
   * Owning duplicate, or null when native returns 0.
   */
  MegaSyncStats copy() {
    long cPtr = megaJNI.MegaSyncStats_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaSyncStats(cPtr, true);
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaSyncStats(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Values are fetched from the native object on each call and not cached in Java; after delete()
   * the address passed is 0.
   */
  public long getBackupId() {
    return megaJNI.MegaSyncStats_getBackupId(swigCPtr, this);
  }

  public int getDownloadCount() {
    return megaJNI.MegaSyncStats_getDownloadCount(swigCPtr, this);
  }

  public int getFileCount() {
    return megaJNI.MegaSyncStats_getFileCount(swigCPtr, this);
  }

  public int getFolderCount() {
    return megaJNI.MegaSyncStats_getFolderCount(swigCPtr, this);
  }

  public int getUploadCount() {
    return megaJNI.MegaSyncStats_getUploadCount(swigCPtr, this);
  }

  public boolean isScanning() {
    return megaJNI.MegaSyncStats_isScanning(swigCPtr, this);
  }

  public boolean isSyncing() {
    return megaJNI.MegaSyncStats_isSyncing(swigCPtr, this);
  }

}
