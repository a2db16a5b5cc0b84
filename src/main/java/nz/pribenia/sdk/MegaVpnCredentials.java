/*
 * Wraps a native credentials object by address, and each getter forwards that address and this
 * object to megaJNI. Per-entry getters also forward an index. Lists from getSlotIDs and
 * getVpnRegions come back in non-owning wrappers, so discarding them frees nothing. The native
 * object itself is freed only through this wrapper's delete(), and only while it owns it.
 */
package nz.pribenia.sdk;

public class MegaVpnCredentials {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MegaVpnCredentials(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaVpnCredentials obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the native address and ownership to the caller and throws if there is nothing owned
   * to give. The wrapper ends with address 0, so later getters pass 0.
   */
  protected static long swigRelease(MegaVpnCredentials obj) {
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

  MegaVpnCredentials copy() {
    long cPtr = megaJNI.MegaVpnCredentials_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaVpnCredentials(cPtr, false);
  }

  /**
   * Runs its native delete at most once. The flag is cleared before freeing, and the address is
   * zeroed afterwards, so a later finalize() does nothing.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaVpnCredentials(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The index i is forwarded as is, and no bounds check happens in Java; the other indexed getters
   * behave the same way.
   */
  public int getClusterID(int i) {
    return megaJNI.MegaVpnCredentials_getClusterID(swigCPtr, this, i);
  }

  public String getClusterPublicKey(int i) {
    return megaJNI.MegaVpnCredentials_getClusterPublicKey(swigCPtr, this, i);
  }

  public String getDeviceID(int i) {
    return megaJNI.MegaVpnCredentials_getDeviceID(swigCPtr, this, i);
  }

  public String getIPv4(int i) {
    return megaJNI.MegaVpnCredentials_getIPv4(swigCPtr, this, i);
  }

  public String getIPv6(int i) {
    return megaJNI.MegaVpnCredentials_getIPv6(swigCPtr, this, i);
  }

  public MegaIntegerList getSlotIDs() {
    long cPtr = megaJNI.MegaVpnCredentials_getSlotIDs(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaIntegerList(cPtr, false);
  }

  public MegaStringList getVpnRegions() {
    long cPtr = megaJNI.MegaVpnCredentials_getVpnRegions(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaStringList(cPtr, false);
  }

}
