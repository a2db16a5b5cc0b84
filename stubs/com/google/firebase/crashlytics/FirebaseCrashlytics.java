// Stand-in for Firebase Crashlytics (not served here): reports go to the app's log, nothing leaves the device.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }

    public void setCustomKey(String key, boolean value) {
        Log.d("Crashlytics", key + "=" + value);
    }
}
