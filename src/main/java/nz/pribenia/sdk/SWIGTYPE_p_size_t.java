/*
 * Opaque holder for a native size_t pointer that never frees memory. getCPtr and swigRelease both
 * just return the address, or 0 for null.
 */
package nz.pribenia.sdk;

public class SWIGTYPE_p_size_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_size_t() {
    swigCPtr = 0;
  }

  protected SWIGTYPE_p_size_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_size_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

	protected static long swigRelease(SWIGTYPE_p_size_t obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
