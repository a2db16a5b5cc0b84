/*
 * Describes the recurrence rules of a scheduled meeting in native memory: a frequency, an
 * interval, an until value, and an optional week-day list, month-day list and month-week-day map.
 * Each createInstance overload adds one trailing argument to the one before, from frequency alone
 * up to all six values. Every overload returns either a non-owning wrapper or null. The accessors
 * read the same values back and wrap lists and maps in new non-owning objects; isValidFreq and
 * isValidInterval let callers test values before building rules.
 */
package nz.pribenia.sdk;

/**
 * MegaScheduledRules stores all the information related to the schedule rules of
 * a scheduled meeting
 */
public class MegaScheduledRules {
  /**
   * Native address; 0 after delete or release.
   */
  private transient long swigCPtr;
  /**
   * Decides whether delete frees the native rules; only the public no-arg constructor sets it to
   * true.
   */
  protected transient boolean swigCMemOwn;

  protected MegaScheduledRules(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaScheduledRules obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledRules obj) {
    long ptr = 0;
    if (obj != null) {
      // Throws for a borrowed pointer, since this wrapper never owned the memory it would be
      // giving away.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Ownership is dropped first, so delete zeroes the pointer without freeing it and the
      // returned address passes to the caller.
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
    // Synchronized and guarded by the zero check, so finalize and an explicit delete together free
    // the rules at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledRules(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Frequency codes: daily, weekly and monthly count up from 0, and FREQ_INVALID is -1.
   */
  public final static int FREQ_DAILY = 0;
  public final static int FREQ_WEEKLY = 1;
  public final static int FREQ_MONTHLY = 2;
  public final static int FREQ_INVALID = -1;
  /**
   * An interval of 0 is the named invalid value.
   */
  public final static int INTERVAL_INVALID = 0;
  public MegaScheduledRules() {
    this(megaJNI.new_MegaScheduledRules(), true);
  }

  public static MegaScheduledRules createInstance(int freq) {
    // Frequency-only form; no interval, until, lists or map are passed to native code.
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_5(freq);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_4(freq, interval);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval, long until) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_3(freq, interval, until);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval, long until, MegaIntegerList byWeekDay) {
    // A null byWeekDay reaches native code as pointer 0 through getCPtr.
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_2(freq, interval, until, MegaIntegerList.getCPtr(byWeekDay), byWeekDay);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval, long until, MegaIntegerList byWeekDay, MegaIntegerList byMonthDay) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_1(freq, interval, until, MegaIntegerList.getCPtr(byWeekDay), byWeekDay, MegaIntegerList.getCPtr(byMonthDay), byMonthDay);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval, long until, MegaIntegerList byWeekDay, MegaIntegerList byMonthDay, MegaIntegerMap byMonthWeekDay) {
    // Null lists or a null map are passed as pointer 0, as in the shorter overloads.
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_0(freq, interval, until, MegaIntegerList.getCPtr(byWeekDay), byWeekDay, MegaIntegerList.getCPtr(byMonthDay), byMonthDay, MegaIntegerMap.getCPtr(byMonthWeekDay), byMonthWeekDay);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  MegaScheduledRules copy() {
    long cPtr = megaJNI.MegaScheduledRules_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public int freq() {
    return megaJNI.MegaScheduledRules_freq(swigCPtr, this);
  }

  public int interval() {
    return megaJNI.MegaScheduledRules_interval(swigCPtr, this);
  }

  public long until() {
    return megaJNI.MegaScheduledRules_until(swigCPtr, this);
  }

  public MegaIntegerList byWeekDay() {
    long cPtr = megaJNI.MegaScheduledRules_byWeekDay(swigCPtr, this);
    // Each call builds a new non-owning wrapper, so deleting it from Java never frees the rules'
    // own list; pointer 0 gives null.
    return (cPtr == 0) ? null : new MegaIntegerList(cPtr, false);
  }

  public MegaIntegerList byMonthDay() {
    long cPtr = megaJNI.MegaScheduledRules_byMonthDay(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaIntegerList(cPtr, false);
  }

  public MegaIntegerMap byMonthWeekDay() {
    long cPtr = megaJNI.MegaScheduledRules_byMonthWeekDay(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaIntegerMap(cPtr, false);
  }

  /**
   * Check whether the given frequency is valid
   *
   * @param freq Frequency to be checked
   *
   * @return True if frequency is valid, False otherwise
   *
   */
  public static boolean isValidFreq(int freq) {
    // The check runs entirely in native code on the raw int.
    return megaJNI.MegaScheduledRules_isValidFreq(freq);
  }

  /**
   * Check whether the given interval is valid
   *
   * @param interval Interval to be checked
   *
   * @return True if interval is valid, False otherwise
   *
   */
  public static boolean isValidInterval(int interval) {
    // Also decided in native code; INTERVAL_INVALID above names 0.
    return megaJNI.MegaScheduledRules_isValidInterval(interval);
  }

}
