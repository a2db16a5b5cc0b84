// Stand-in for the cloud SDK's class MegaTextChat, for the local-folder replacement: only the native-pointer wrapper the SWIG classes call.
package nz.pribenia.sdk;

public class MegaTextChat {
    private final long swigCPtr;

    /**
     * Ignores cMemoryOwn, so nothing native is freed.
     */
    protected MegaTextChat(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(MegaTextChat obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
