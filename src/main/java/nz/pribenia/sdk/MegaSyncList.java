/*
 * Holds a native list of syncs by address and lets Java add syncs, read the size and fetch
 * elements, with the same ownership bookkeeping as MegaSync.
 */
package nz.pribenia.sdk;

/**
 * Wrapper around a native list of syncs. createInstance and copy produce owning wrappers, so
 * delete() frees those lists from Java.
 */
public class MegaSyncList {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MegaSyncList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A 0 address from native gives null instead of a wrapper.
   */
  public static MegaSyncList createInstance() {
    long cPtr = megaJNI.MegaSyncList_createInstance();
    return (cPtr == 0) ? null : new MegaSyncList(cPtr, true);
  }

  protected static long getCPtr(MegaSyncList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws for a non-owning wrapper; otherwise clears ownership so delete() only zeroes the
   * pointer, and returns the address to the new owner.
   */
  protected static long swigRelease(MegaSyncList obj) {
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
   * Passes the sync's native address, or 0 for null; the sync wrapper keeps its own ownership
   * flag, so an owning one still frees its object when deleted.
   */
  public void addSync(MegaSync sync) {
    megaJNI.MegaSyncList_addSync(swigCPtr, this, MegaSync.getCPtr(sync), sync);
  }

  MegaSyncList copy() {
    long cPtr = megaJNI.MegaSyncList_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaSyncList(cPtr, true);
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaSyncList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Returns a non-owning wrapper, so deleting or finalizing it never frees the element; copy()
   * gives code in this package an owning one. A 0 address gives null.
   */
  public MegaSync get(int i) {
    long cPtr = megaJNI.MegaSyncList_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : new MegaSync(cPtr, false);
  }

  public int size() {
    return megaJNI.MegaSyncList_size(swigCPtr, this);
  }

}
