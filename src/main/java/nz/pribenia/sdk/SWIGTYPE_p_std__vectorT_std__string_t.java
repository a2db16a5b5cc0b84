/*
 * Opaque holder for a native pointer to a vector of strings. It stores the address and returns it,
 * or 0 for a null holder, and performs no deletion.
 */
package nz.pribenia.sdk;

public class SWIGTYPE_p_std__vectorT_std__string_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_std__string_t() {
    swigCPtr = 0;
  }

  protected SWIGTYPE_p_std__vectorT_std__string_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_std__string_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

	protected static long swigRelease(SWIGTYPE_p_std__vectorT_std__string_t obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
