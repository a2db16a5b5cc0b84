/*
 * Opaque holder for a native uint32_t pointer. Release returns the address without taking
 * ownership or freeing anything.
 */
package nz.pribenia.sdk;

public class SWIGTYPE_p_uint32_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_uint32_t() {
    swigCPtr = 0;
  }

  protected SWIGTYPE_p_uint32_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_uint32_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

	protected static long swigRelease(SWIGTYPE_p_uint32_t obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
