/*
 * A lazily created singleton that reports when the process began and returns the Firebase
 * Analytics client.
 */
package app.compat

import android.os.Build
import android.os.Process
import android.os.SystemClock
import com.google.firebase.analytics.FirebaseAnalytics

/** Process-wide facts: when this process started, and the analytics client. */
class AppGlobals private constructor() {
    /**
     * Fallback for Android before 7: the time the singleton was first created, which comes later
     * than the real process start.
     */
    private val loadedAt = System.currentTimeMillis()

    fun getProcessStartTime(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Wall clock minus the time elapsed since the process started; for example, now
            // 1,000,000, elapsed 50,000 and start 20,000 give 970,000.
            System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime())
        } else loadedAt

    fun getAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.get())

    companion object {
        private val globals by lazy { AppGlobals() }
        @JvmStatic fun getInstance() = globals
    }
}
