/*
 * Wraps a native user list by its address in swigCPtr and passes that address, plus this object,
 * to megaJNI for every query. Whether delete() frees the native list depends on the ownership
 * flag. delete() can be reached directly, through swigRelease or from finalize().
 */
package nz.pribenia.sdk;

public class MegaUserList {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public MegaUserList() {
    this(megaJNI.new_MegaUserList(), true);
  }

  protected MegaUserList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to address 0, so callers can pass null through to native calls.
   */
  protected static long getCPtr(MegaUserList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the caller the native address and ownership. It throws if this wrapper is not the owner,
   * and afterwards this wrapper holds address 0.
   */
  protected static long swigRelease(MegaUserList obj) {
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

  MegaUserList copy() {
    long cPtr = megaJNI.MegaUserList_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaUserList(cPtr, true);
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaUserList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public MegaUser get(int i) {
    long cPtr = megaJNI.MegaUserList_get(swigCPtr, this, i);
    // Element wrappers are built with ownership false, so deleting one never frees the element.
    return (cPtr == 0) ? null : new MegaUser(cPtr, false);
  }

  public int size() {
    return megaJNI.MegaUserList_size(swigCPtr, this);
  }

}
