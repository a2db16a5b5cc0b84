// Stand-in for the cloud SDK's class MegaError, working on a local folder: the result code of a request or transfer.
package nz.pribenia.sdk;

/**
 * getCPtr always gives 0 here, unlike the SDK's SWIG wrapper, which gives the native pointer.
 */
public class MegaError {
    public static final int API_OK = 0, API_EINTERNAL = -1, API_EARGS = -2, API_EFAILED = -5, API_ENOENT = -9,
            API_EEXIST = -12, API_EINCOMPLETE = -13, API_ESID = -15, API_EOVERQUOTA = -17, API_EMFAREQUIRED = -26;
    private final int code;

    MegaError(int code) {
        this.code = code;
    }

    static long getCPtr(MegaError e) {
        return 0; // no native object behind this error
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorString() {
        switch (code) {
            case API_OK: return "No error";
            case API_EARGS: return "Invalid argument";
            case API_EFAILED: return "Failed permanently";
            case API_ENOENT: return "Not found";
            case API_EEXIST: return "Already exists";
            case API_EINCOMPLETE: return "Incomplete";
            case API_ESID: return "Invalid or expired user session";
            case API_EOVERQUOTA: return "Storage quota exceeded";
            case API_EMFAREQUIRED: return "Multi-factor authentication required";
            default: return "Error " + code;
        }
    }
}
