// Stand-in for the cloud SDK's class MegaIntegerList, for the local-folder replacement: only the native-pointer wrapper the SWIG classes call.
package nz.pribenia.sdk;

public class MegaIntegerList {
    private final long swigCPtr;

    /**
     * Ignores cMemoryOwn, so nothing native is freed.
     */
    protected MegaIntegerList(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaIntegerList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
