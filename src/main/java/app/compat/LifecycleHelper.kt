package app.compat

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.cylenex.autosync.sync.SyncScheduler

/**
 * Registered while the monitoring service runs: when the app's last screen closes, the schedule is
 * checked again from the background, where the Wi-Fi name may need the location permission.
 */
class LifecycleHelper : Application.ActivityLifecycleCallbacks {
    /**
     * Counts screens started since register(). It can go negative when earlier screens stop.
     */
    private var started = 0

    fun register() = AppContext.application().registerActivityLifecycleCallbacks(this)

    fun unregister() = AppContext.application().unregisterActivityLifecycleCallbacks(this)

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        // Screens started before the service came up were not counted.
        if (--started <= 0) {
            // Clamped so the next start counts from zero, not from a negative number.
            started = 0
            // Runs each time the count reaches zero or below, including stops of screens that were
            // never counted.
            SyncScheduler.postUpdateSchedule()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
