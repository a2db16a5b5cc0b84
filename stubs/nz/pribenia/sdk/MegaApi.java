// Stand-in for the cloud SDK's class MegaApi, for the local-folder replacement: only the native-pointer wrapper the SWIG classes call.
package nz.pribenia.sdk;

public class MegaApi {
    private final long swigCPtr;

    protected MegaApi(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaApi obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
