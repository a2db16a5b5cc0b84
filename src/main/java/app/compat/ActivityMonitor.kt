package app.compat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import com.cylenex.autosync.applock.AppLockActivity
import com.cylenex.autosync.settings.SettingsActivity
import com.cylenex.autosync.sync.SyncSettings

/**
 * The app lock's trigger: when the app comes to the foreground (started fresh, or back after the
 * lock timeout) while protected, the next screen that resumes is covered by AppLockActivity; with
 * "only the settings" just the settings screens are. The lock screen reports onLocked/onUnlocked.
 */
object ActivityMonitor : Application.ActivityLifecycleCallbacks {
    /**
     * Set only by onUnlocked; cleared on lock, on register, and when the app returns after the
     * timeout.
     */
    private var unlocked = false
    /**
     * Set when the app comes to the foreground while locked; cleared once the lock screen is
     * launched, so it shows once per return.
     */
    private var pending = false
    /**
     * Number of started activities; 0 means the app is in the background.
     */
    private var started = 0
    private var stoppedAt = 0L

    /** True until the PIN or biometrics open a protected app. */
    @JvmStatic
    val isAppLocked: Boolean get() = !unlocked && SyncSettings.getInstance().isSettingsProtected

    @JvmStatic fun onLocked() { unlocked = false }

    @JvmStatic fun onUnlocked() { unlocked = true }

    @JvmStatic
    fun register(app: Application) {
        unlocked = false; pending = false; started = 0; stoppedAt = 0L
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the first start after every activity stopped counts as coming to the foreground.
        if (started++ > 0) return
        val timeout = SyncSettings.getInstance().settingsPasscodeTimeout
        // stoppedAt 0 means not backgrounded since register, so a fresh start always locks. E.g.
        // timeout 30000 ms, back after 45 s: locked again.
        if (stoppedAt == 0L || SystemClock.elapsedRealtime() - stoppedAt >= timeout) unlocked = false
        pending = isAppLocked
    }

    override fun onActivityStopped(activity: Activity) {
        // Records when the last visible activity stopped; the timeout is measured from here.
        if (--started == 0) stoppedAt = SystemClock.elapsedRealtime()
    }

    override fun onActivityResumed(activity: Activity) {
        // The lock screen itself must not trigger another lock screen.
        if (activity is AppLockActivity || !isAppLocked) return
        val onlySettings = SyncSettings.getInstance().isOnlyProtectAppSettings
        // Any activity in the settings package or one of its subpackages counts as a settings
        // screen.
        val isSettings = activity.javaClass.name.startsWith(SettingsActivity::class.java.`package`!!.name + ".")
        // With only-settings protection every settings screen is covered while locked, whatever
        // pending says; otherwise only the first screen resumed after coming back is.
        if (if (onlySettings) isSettings else pending) {
            pending = false
            activity.startActivity(Intent(activity, AppLockActivity::class.java))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
