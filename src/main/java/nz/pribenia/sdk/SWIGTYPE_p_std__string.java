/*
 * Opaque holder for a native std::string pointer, kept only so the address can be passed back into
 * native calls; it never frees memory.
 */
package nz.pribenia.sdk;

public class SWIGTYPE_p_std__string {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__string() {
    swigCPtr = 0;
  }

  protected SWIGTYPE_p_std__string(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_std__string obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

	protected static long swigRelease(SWIGTYPE_p_std__string obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
