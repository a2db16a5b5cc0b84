/*
 * Wraps a native sync object whose address is kept in swigCPtr, and each instance getter forwards
 * that address to megaJNI to read one property. Ownership is tracked in swigCMemOwn: the public
 * constructor and copy() make owning wrappers, whose native object is freed once by delete(),
 * whether it is called directly, through swigRelease or from finalize. The four nested classes are
 * int-backed constant sets, each with swigToEnum to turn an integer code into a constant and
 * swigValue to go the other way.
 */
package nz.pribenia.sdk;

public class MegaSync {
  /**
   * True when this wrapper must free the native object; delete() and swigRelease clear it before
   * giving the object up, so this wrapper frees it at most once.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Native address of the wrapped object, set to 0 by delete().
   */
  private transient long swigCPtr;

  /**
   * Takes an existing native address; cMemoryOwn decides whether delete() will free it, for
   * example false for elements returned by MegaSyncList.get.
   */
  protected MegaSync(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to address 0, so callers can pass an absent sync to native methods without a
   * separate check.
   */
  protected static long getCPtr(MegaSync obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native object to the caller: ownership is dropped first so that the following
   * delete() only zeroes the pointer without freeing, and the old address is returned. Throws for
   * a non-owning wrapper, which has nothing to hand over; null yields 0.
   */
  protected static long swigRelease(MegaSync obj) {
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
   * Asks native code for a duplicate and wraps it as owning, so the copy is freed independently of
   * this object; a 0 address becomes null. Package-private, so only code in this package can call
   * it.
   */
  MegaSync copy() {
    long cPtr = megaJNI.MegaSync_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaSync(cPtr, true);
  }

  /**
   * Idempotent: the first call frees an owned object and zeroes the pointer, and later calls see 0
   * and do nothing. A non-owning wrapper is only zeroed, leaving the native object alone.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaSync(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Frees owning wrappers that were never deleted explicitly; finalize runs on the finalizer
   * thread, and because delete() is synchronized it cannot interleave with an explicit delete() on
   * another thread.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Each instance getter passes the raw address together with this, which keeps the wrapper
   * reachable, and so not finalized, for the length of the native call; after delete() the address
   * passed is 0.
   */
  public long getBackupId() {
    return megaJNI.MegaSync_getBackupId(swigCPtr, this);
  }

  /**
   * Returns the raw error code as an int; where it is one of the Error codes, Error.swigToEnum
   * turns it into a constant and throws for any other value.
   */
  public int getError() {
    return megaJNI.MegaSync_getError(swigCPtr, this);
  }

  public String getLastKnownMegaFolder() {
    return megaJNI.MegaSync_getLastKnownMegaFolder(swigCPtr, this);
  }

  public long getLocalFingerprint() {
    return megaJNI.MegaSync_getLocalFingerprint(swigCPtr, this);
  }

  public String getLocalFolder() {
    return megaJNI.MegaSync_getLocalFolder(swigCPtr, this);
  }

  public long getMegaHandle() {
    return megaJNI.MegaSync_getMegaHandle(swigCPtr, this);
  }

  /**
   * Instance form asks this native object for its code string; the static overload below takes any
   * int and needs no wrapper.
   */
  public String getMegaSyncErrorCode() {
    return megaJNI.MegaSync_getMegaSyncErrorCode__SWIG_0(swigCPtr, this);
  }

  /**
   * Static overload: no native sync is involved, only the error value passed in.
   */
  public static String getMegaSyncErrorCode(int error) {
    return megaJNI.MegaSync_getMegaSyncErrorCode__SWIG_1(error);
  }

  public String getMegaSyncWarningCode() {
    return megaJNI.MegaSync_getMegaSyncWarningCode__SWIG_0(swigCPtr, this);
  }

  /**
   * Static overload that works from the given warning value alone, with no wrapper needed.
   */
  public static String getMegaSyncWarningCode(int warning) {
    return megaJNI.MegaSync_getMegaSyncWarningCode__SWIG_1(warning);
  }

  public String getName() {
    return megaJNI.MegaSync_getName(swigCPtr, this);
  }

  public int getRunState() {
    return megaJNI.MegaSync_getRunState(swigCPtr, this);
  }

  public int getType() {
    return megaJNI.MegaSync_getType(swigCPtr, this);
  }

  public int getWarning() {
    return megaJNI.MegaSync_getWarning(swigCPtr, this);
  }


  /**
   * Allocates a fresh native sync and owns it, so delete() or finalize frees it.
   */
  public MegaSync() {
    this(megaJNI.new_MegaSync(), true);
  }

  /**
   * Constants take consecutive codes from swigNext in declaration order: PENDING 0, LOADING 1, up
   * to DISABLED 5. Inserting or reordering a constant changes the codes of those after it.
   */
  public final static class SyncRunningState {
    public final static SyncRunningState RUNSTATE_PENDING = new SyncRunningState("RUNSTATE_PENDING");
    public final static SyncRunningState RUNSTATE_LOADING = new SyncRunningState("RUNSTATE_LOADING");
    public final static SyncRunningState RUNSTATE_RUNNING = new SyncRunningState("RUNSTATE_RUNNING");
    public final static SyncRunningState RUNSTATE_PAUSED = new SyncRunningState("RUNSTATE_PAUSED");
    public final static SyncRunningState RUNSTATE_SUSPENDED = new SyncRunningState("RUNSTATE_SUSPENDED");
    public final static SyncRunningState RUNSTATE_DISABLED = new SyncRunningState("RUNSTATE_DISABLED");

    /**
     * The fast path indexes swigValues directly when the code is in range and the element there
     * carries that code, which holds for 0 to 5; any other value goes to a linear scan and then
     * throws IllegalArgumentException. The bounds tests come first, so a negative or too-large
     * code never indexes the array.
     */
    public final static SyncRunningState swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + SyncRunningState.class + " with value " + swigValue);
    }

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
     return swigName;
    }

    /**
     * Auto-numbered: takes the current swigNext and advances it.
     */
    private SyncRunningState(String swigName) {
      this.swigName = swigName;
      swigValue = swigNext++;
    }

    /**
     * Explicit code; later auto-numbered constants continue from the code after it.
     */
    private SyncRunningState(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Copies another constant's code, making an alias, and numbering resumes after it.
     */
    private SyncRunningState(String swigName, SyncRunningState swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * For the fast path in swigToEnum to hit, index i must hold the constant whose code is i.
     */
    private static SyncRunningState[] swigValues = { RUNSTATE_PENDING, RUNSTATE_LOADING, RUNSTATE_RUNNING, RUNSTATE_PAUSED, RUNSTATE_SUSPENDED, RUNSTATE_DISABLED };
    /**
     * Static initializers run in textual order, so the constants above read swigNext at its
     * default 0 before this line runs; resetting it to 0 afterwards has no effect on them, since
     * the private constructors are only called above.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }


  /**
   * TYPE_UNKNOWN is 0, TYPE_TWOWAY is set to 3, and TYPE_BACKUP, auto-numbered after it, gets 4.
   */
  public final static class SyncType {
    public final static SyncType TYPE_UNKNOWN = new SyncType("TYPE_UNKNOWN", 0);
    public final static SyncType TYPE_TWOWAY = new SyncType("TYPE_TWOWAY", 3);
    public final static SyncType TYPE_BACKUP = new SyncType("TYPE_BACKUP");

    /**
     * Codes do not match positions here: swigToEnum(0) hits the fast path; swigToEnum(3) fails the
     * length test, 3 not being below 3, and the scan finds TYPE_TWOWAY; swigToEnum(1) sees
     * TYPE_TWOWAY at index 1 with code 3, so it scans and throws.
     */
    public final static SyncType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + SyncType.class + " with value " + swigValue);
    }

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
     return swigName;
    }

    private SyncType(String swigName) {
      this.swigName = swigName;
      swigValue = swigNext++;
    }

    private SyncType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private SyncType(String swigName, SyncType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Index and code agree only for TYPE_UNKNOWN, so the other two are found by the scan.
     */
    private static SyncType[] swigValues = { TYPE_UNKNOWN, TYPE_TWOWAY, TYPE_BACKUP };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }


  /**
   * All three codes are explicit, 0 to 2, and equal their index in swigValues, so swigToEnum finds
   * each of them on the fast path.
   */
  public final static class Warning {
    public final static Warning NO_SYNC_WARNING = new Warning("NO_SYNC_WARNING", 0);
    public final static Warning LOCAL_IS_FAT = new Warning("LOCAL_IS_FAT", 1);
    public final static Warning LOCAL_IS_HGFS = new Warning("LOCAL_IS_HGFS", 2);

    public final static Warning swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Warning.class + " with value " + swigValue);
    }

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
     return swigName;
    }

    private Warning(String swigName) {
      this.swigName = swigName;
      swigValue = swigNext++;
    }

    private Warning(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private Warning(String swigName, Warning swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static Warning[] swigValues = { NO_SYNC_WARNING, LOCAL_IS_FAT, LOCAL_IS_HGFS };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }


  /**
   * Codes are explicit and skip 13, giving 47 constants for codes 0 to 12 and 14 to 47; none
   * relies on auto-numbering.
   */
  public final static class Error {
    public final static Error NO_SYNC_ERROR = new Error("NO_SYNC_ERROR", 0);
    public final static Error UNKNOWN_ERROR = new Error("UNKNOWN_ERROR", 1);
    public final static Error UNSUPPORTED_FILE_SYSTEM = new Error("UNSUPPORTED_FILE_SYSTEM", 2);
    public final static Error INVALID_REMOTE_TYPE = new Error("INVALID_REMOTE_TYPE", 3);
    public final static Error INVALID_LOCAL_TYPE = new Error("INVALID_LOCAL_TYPE", 4);
    public final static Error INITIAL_SCAN_FAILED = new Error("INITIAL_SCAN_FAILED", 5);
    public final static Error LOCAL_PATH_TEMPORARY_UNAVAILABLE = new Error("LOCAL_PATH_TEMPORARY_UNAVAILABLE", 6);
    public final static Error LOCAL_PATH_UNAVAILABLE = new Error("LOCAL_PATH_UNAVAILABLE", 7);
    public final static Error REMOTE_NODE_NOT_FOUND = new Error("REMOTE_NODE_NOT_FOUND", 8);
    public final static Error STORAGE_OVERQUOTA = new Error("STORAGE_OVERQUOTA", 9);
    public final static Error ACCOUNT_EXPIRED = new Error("ACCOUNT_EXPIRED", 10);
    public final static Error FOREIGN_TARGET_OVERSTORAGE = new Error("FOREIGN_TARGET_OVERSTORAGE", 11);
    public final static Error REMOTE_PATH_HAS_CHANGED = new Error("REMOTE_PATH_HAS_CHANGED", 12);
    public final static Error SHARE_NON_FULL_ACCESS = new Error("SHARE_NON_FULL_ACCESS", 14);
    public final static Error LOCAL_FILESYSTEM_MISMATCH = new Error("LOCAL_FILESYSTEM_MISMATCH", 15);
    public final static Error PUT_NODES_ERROR = new Error("PUT_NODES_ERROR", 16);
    public final static Error ACTIVE_SYNC_BELOW_PATH = new Error("ACTIVE_SYNC_BELOW_PATH", 17);
    public final static Error ACTIVE_SYNC_ABOVE_PATH = new Error("ACTIVE_SYNC_ABOVE_PATH", 18);
    public final static Error REMOTE_NODE_MOVED_TO_RUBBISH = new Error("REMOTE_NODE_MOVED_TO_RUBBISH", 19);
    public final static Error REMOTE_NODE_INSIDE_RUBBISH = new Error("REMOTE_NODE_INSIDE_RUBBISH", 20);
    public final static Error VBOXSHAREDFOLDER_UNSUPPORTED = new Error("VBOXSHAREDFOLDER_UNSUPPORTED", 21);
    public final static Error LOCAL_PATH_SYNC_COLLISION = new Error("LOCAL_PATH_SYNC_COLLISION", 22);
    public final static Error ACCOUNT_BLOCKED = new Error("ACCOUNT_BLOCKED", 23);
    public final static Error UNKNOWN_TEMPORARY_ERROR = new Error("UNKNOWN_TEMPORARY_ERROR", 24);
    public final static Error TOO_MANY_ACTION_PACKETS = new Error("TOO_MANY_ACTION_PACKETS", 25);
    public final static Error LOGGED_OUT = new Error("LOGGED_OUT", 26);
    public final static Error WHOLE_ACCOUNT_REFETCHED = new Error("WHOLE_ACCOUNT_REFETCHED", 27);
    public final static Error MISSING_PARENT_NODE = new Error("MISSING_PARENT_NODE", 28);
    public final static Error BACKUP_MODIFIED = new Error("BACKUP_MODIFIED", 29);
    public final static Error BACKUP_SOURCE_NOT_BELOW_DRIVE = new Error("BACKUP_SOURCE_NOT_BELOW_DRIVE", 30);
    public final static Error SYNC_CONFIG_WRITE_FAILURE = new Error("SYNC_CONFIG_WRITE_FAILURE", 31);
    public final static Error ACTIVE_SYNC_SAME_PATH = new Error("ACTIVE_SYNC_SAME_PATH", 32);
    public final static Error COULD_NOT_MOVE_CLOUD_NODES = new Error("COULD_NOT_MOVE_CLOUD_NODES", 33);
    public final static Error COULD_NOT_CREATE_IGNORE_FILE = new Error("COULD_NOT_CREATE_IGNORE_FILE", 34);
    public final static Error SYNC_CONFIG_READ_FAILURE = new Error("SYNC_CONFIG_READ_FAILURE", 35);
    public final static Error UNKNOWN_DRIVE_PATH = new Error("UNKNOWN_DRIVE_PATH", 36);
    public final static Error INVALID_SCAN_INTERVAL = new Error("INVALID_SCAN_INTERVAL", 37);
    public final static Error NOTIFICATION_SYSTEM_UNAVAILABLE = new Error("NOTIFICATION_SYSTEM_UNAVAILABLE", 38);
    public final static Error UNABLE_TO_ADD_WATCH = new Error("UNABLE_TO_ADD_WATCH", 39);
    public final static Error UNABLE_TO_RETRIEVE_ROOT_FSID = new Error("UNABLE_TO_RETRIEVE_ROOT_FSID", 40);
    public final static Error UNABLE_TO_OPEN_DATABASE = new Error("UNABLE_TO_OPEN_DATABASE", 41);
    public final static Error INSUFFICIENT_DISK_SPACE = new Error("INSUFFICIENT_DISK_SPACE", 42);
    public final static Error FAILURE_ACCESSING_PERSISTENT_STORAGE = new Error("FAILURE_ACCESSING_PERSISTENT_STORAGE", 43);
    public final static Error MISMATCH_OF_ROOT_FSID = new Error("MISMATCH_OF_ROOT_FSID", 44);
    public final static Error FILESYSTEM_FILE_IDS_ARE_UNSTABLE = new Error("FILESYSTEM_FILE_IDS_ARE_UNSTABLE", 45);
    public final static Error FILESYSTEM_ID_UNAVAILABLE = new Error("FILESYSTEM_ID_UNAVAILABLE", 46);
    public final static Error UNABLE_TO_RETRIEVE_DEVICE_ID = new Error("UNABLE_TO_RETRIEVE_DEVICE_ID", 47);

    /**
     * Because 13 is skipped, from index 13 on index i holds code i+1: codes 0 to 12 take the fast
     * path, while 14 finds code 15 at index 14 and falls to the scan, which returns index 13. A
     * request for 13 throws.
     */
    public final static Error swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Error.class + " with value " + swigValue);
    }

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
     return swigName;
    }

    private Error(String swigName) {
      this.swigName = swigName;
      swigValue = swigNext++;
    }

    private Error(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private Error(String swigName, Error swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Length 47, so swigToEnum(47) fails the length test and the scan finds
     * UNABLE_TO_RETRIEVE_DEVICE_ID at index 46.
     */
    private static Error[] swigValues = { NO_SYNC_ERROR, UNKNOWN_ERROR, UNSUPPORTED_FILE_SYSTEM, INVALID_REMOTE_TYPE, INVALID_LOCAL_TYPE, INITIAL_SCAN_FAILED, LOCAL_PATH_TEMPORARY_UNAVAILABLE, LOCAL_PATH_UNAVAILABLE, REMOTE_NODE_NOT_FOUND, STORAGE_OVERQUOTA, ACCOUNT_EXPIRED, FOREIGN_TARGET_OVERSTORAGE, REMOTE_PATH_HAS_CHANGED, SHARE_NON_FULL_ACCESS, LOCAL_FILESYSTEM_MISMATCH, PUT_NODES_ERROR, ACTIVE_SYNC_BELOW_PATH, ACTIVE_SYNC_ABOVE_PATH, REMOTE_NODE_MOVED_TO_RUBBISH, REMOTE_NODE_INSIDE_RUBBISH, VBOXSHAREDFOLDER_UNSUPPORTED, LOCAL_PATH_SYNC_COLLISION, ACCOUNT_BLOCKED, UNKNOWN_TEMPORARY_ERROR, TOO_MANY_ACTION_PACKETS, LOGGED_OUT, WHOLE_ACCOUNT_REFETCHED, MISSING_PARENT_NODE, BACKUP_MODIFIED, BACKUP_SOURCE_NOT_BELOW_DRIVE, SYNC_CONFIG_WRITE_FAILURE, ACTIVE_SYNC_SAME_PATH, COULD_NOT_MOVE_CLOUD_NODES, COULD_NOT_CREATE_IGNORE_FILE, SYNC_CONFIG_READ_FAILURE, UNKNOWN_DRIVE_PATH, INVALID_SCAN_INTERVAL, NOTIFICATION_SYSTEM_UNAVAILABLE, UNABLE_TO_ADD_WATCH, UNABLE_TO_RETRIEVE_ROOT_FSID, UNABLE_TO_OPEN_DATABASE, INSUFFICIENT_DISK_SPACE, FAILURE_ACCESSING_PERSISTENT_STORAGE, MISMATCH_OF_ROOT_FSID, FILESYSTEM_FILE_IDS_ARE_UNSTABLE, FILESYSTEM_ID_UNAVAILABLE, UNABLE_TO_RETRIEVE_DEVICE_ID };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
