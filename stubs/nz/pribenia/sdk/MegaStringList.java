// Stand-in for the cloud SDK's class MegaStringList, for the local-folder replacement: only the native-pointer wrapper the SWIG classes call.
package nz.pribenia.sdk;

public class MegaStringList {
    private final long swigCPtr;

    /**
     * Ignores cMemoryOwn, so nothing native is freed.
     */
    protected MegaStringList(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaStringList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
