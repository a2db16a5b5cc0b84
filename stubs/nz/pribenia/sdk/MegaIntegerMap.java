// Stand-in for the cloud SDK's class MegaIntegerMap, for the local-folder replacement: only the native-pointer wrapper the SWIG classes call.
package nz.pribenia.sdk;

public class MegaIntegerMap {
    private final long swigCPtr;

    /**
     * Ignores cMemoryOwn, so nothing native is freed.
     */
    protected MegaIntegerMap(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaIntegerMap obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
