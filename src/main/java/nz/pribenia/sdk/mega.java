/*
 * Static accessors that fetch named constants from native code through megaJNI on every call, with
 * nothing cached in Java.
 */
package nz.pribenia.sdk;

public class mega {

    public static long getINVALID_HANDLE() {
        return megaJNI.INVALID_HANDLE_get();
    }

    public static String getMEGA_DEBRIS_FOLDER() {
        return megaJNI.MEGA_DEBRIS_FOLDER_get();
    }

    public static long getMEGA_INVALID_TIMESTAMP() {
        return megaJNI.MEGA_INVALID_TIMESTAMP_get();
    }


}
