/*
 * Opaque holder for a native pointer to a long long that has no Java wrapper of its own; it never
 * frees memory.
 */
package nz.pribenia.sdk;

public class SWIGTYPE_p_long_long {
  private transient long swigCPtr;

  protected SWIGTYPE_p_long_long() {
    swigCPtr = 0;
  }

  protected SWIGTYPE_p_long_long(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_long_long obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

	/**
	 * Returns the address without clearing it or changing any state.
	 */
	protected static long swigRelease(SWIGTYPE_p_long_long obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
