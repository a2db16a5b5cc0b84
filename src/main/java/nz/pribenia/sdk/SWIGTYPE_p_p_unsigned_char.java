/*
 * Opaque holder for a native double pointer to unsigned char; it only stores and hands out the
 * address.
 */
package nz.pribenia.sdk;

public class SWIGTYPE_p_p_unsigned_char {
  private transient long swigCPtr;

  protected SWIGTYPE_p_p_unsigned_char() {
    swigCPtr = 0;
  }

  protected SWIGTYPE_p_p_unsigned_char(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_p_unsigned_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

	/**
	 * Unlike the owning wrappers, release here neither throws nor zeroes the stored address.
	 */
	protected static long swigRelease(SWIGTYPE_p_p_unsigned_char obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
