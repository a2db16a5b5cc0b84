/*
 * Serves as the application class: it starts the process-wide services and answers questions about
 * theme, licence and ads. startUp is reached from onCreate or from ensureInitialized. It installs
 * the event bus, registers the account type, opens the dependency scope and injects this object.
 * Then it records the install time, applies the theme and starts the database, purchases, config,
 * scheduler, monitoring, power receiver and folder watchers. A lifecycle tracker counts started
 * activities so SyncState learns when the app leaves the foreground.
 */
package com.cylenex.autosync.app

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.work.Configuration as WorkConfiguration
import app.compat.ActivityMonitor
import app.compat.AppContext
import app.compat.AppRegistry
import app.compat.AppStartup
import app.compat.EventBusIndex
import app.compat.Logger2
import app.compat.PowerSourceReceiver
import app.compat.SyncManager
import app.compat.WatcherManager
import com.cylenex.autosync.R
import com.cylenex.autosync.di.SyncAppModule
import com.cylenex.autosync.job.AppStarterJob
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.mega.MegaAccount
import com.google.firebase.analytics.FirebaseAnalytics
import org.greenrobot.eventbus.EventBus
import toothpick.Toothpick
import java.io.File

class SyncApp : Application(), WorkConfiguration.Provider {
    lateinit var settings: SyncSettings
    lateinit var systemInfo: SystemInfo
    lateinit var prefs: SharedPreferences

    /**
     * The lazy delegate creates the analytics instance on first use, not during startup.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    /**
     * Read from the debuggable flag on every call; for example, a debuggable build reports
     * "debug".
     */
    val buildVariant: String
        get() = if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug" else "release"

    /**
     * Makes startUp do its work once per instance; any later call returns at once.
     */
    private var started = false
    /**
     * Counts activities that have passed onStart but not yet onStop.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        startUp()
    }

    private fun startUp() {
        if (started) return
        started = true
        AppContext.init(this)
        // The bus uses the generated subscriber index; the default instance is process-wide.
        if (!busInstalled) {
            EventBus.builder().addIndex(EventBusIndex()).installDefaultEventBus()
            busInstalled = true
        }
        // The account type must be known before any stored account is read; the registry is static.
        if (AppRegistry.getAccountFactories().isEmpty()) AppRegistry.registerFactory(MegaAccount.MegaAccountType())
        // settings and prefs are read just below, so the scope with its module must be open and
        // injection done before that point.
        Toothpick.openScope(this).installModules(SyncAppModule(this))
        Toothpick.inject(this, AppStartup.scope())
        registerActivityLifecycleCallbacks(ActivityTracker())
        ActivityMonitor.register(this)

        // Stamps the first start time only when none is stored yet; a stored value above zero is
        // kept. The stamp is written straight into the preference key.
        if (settings.firstInstalledAt <= 0) prefs.edit { putLong("PREF_FIRST_INSTALLED_AT", System.currentTimeMillis()) }
        if (settings.isLogfileEnabled) openLogFile()
        applyUiTheme()

        SyncEventDb.getDatabase()
        SyncManager.refreshPurchases()
        AppConfig.refreshConfig()
        SyncScheduler.initialize()
        AppStarterJob.scheduleSelf()
        MonitoringService.checkMonitoring()
        PowerSourceReceiver.refresh()
        WatcherManager.postUpdate()
    }

    /** Writes the log to the file that "Write a log file" asks for. */
    fun openLogFile() = Logger2.openLogFile(File(getExternalFilesDir(null)?.parentFile ?: filesDir, getString(R.string.logfile)).path)

    /** WorkManager is initialised on demand with the default configuration. */
    override fun getWorkManagerConfiguration(): WorkConfiguration = WorkConfiguration.Builder().build()

    /**
     * Any theme other than dark, black or light follows the device: for example, a uiMode with
     * UI_MODE_NIGHT_YES gives true.
     */
    fun isDarkTheme(): Boolean = when (settings.theme) {
        SyncSettings.Theme.DARK_THEME, SyncSettings.Theme.BLACK_THEME -> true
        SyncSettings.Theme.LIGHT_THEME -> false
        else -> resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Counts every edition name other than "free" as licensed.
     */
    fun isLicensed(): Boolean = systemInfo.getEdition() != "free"

    /** Ads show unless the edition or device rules them out (SystemInfo) or the config server turned them off. */
    fun isAdsEnabled(): Boolean = systemInfo.shouldShowAds() && AppConfig.cachedConfig?.adsDisabled != true

    fun getAppTitle(): String = systemInfo.getAppName()

    /** Tracks the started activities (app in foreground) and closes each activity's injection scope. */
    private inner class ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivities++
        }

        override fun onActivityStopped(activity: Activity) {
            // Only the background case is set here: once the counter drops to zero or below, the
            // app is marked as not in the foreground.
            if (--startedActivities <= 0) SyncState.instance.setAppInForeground(false)
        }

        // Closes the injection scope keyed by this activity, so its injected objects are not kept
        // after the activity is destroyed.
        override fun onActivityDestroyed(activity: Activity) = Toothpick.closeScope(activity)
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /** Whether the monitoring service has come up in this process. */
    class MonitorState {
        /**
         * This class never sets the service back to null, so once the service has come up the
         * answer stays true.
         */
        private var service: Service? = null
        fun onServiceCreated(service: Service) {
            this.service = service
        }

        fun isMonitoringActivated() = service != null
    }

    companion object {
        /**
         * Kept per process, unlike started, because EventBus allows one default bus per process
         * and installDefaultEventBus throws if one already exists.
         */
        private var busInstalled = false

        @JvmStatic val monitorState = MonitorState()

        @JvmStatic val isInForeground: Boolean get() = SyncState.instance.isAppInForeground()

        @JvmStatic val isCrashReportingEnabled: Boolean get() = SyncSettings.getInstance().isSendUsageStats

        @JvmStatic fun inject(activity: Activity) = AppStartup.inject(activity)

        /**
         * Lets code that may run before the application has set up force the startup; once startUp
         * has run, the call does nothing.
         */
        @JvmStatic fun ensureInitialized(context: Context) = (context.applicationContext as SyncApp).startUp()

        /** True while the user has asked the running sync to stop. */
        @JvmStatic fun isSyncStopped() = SyncState.instance.isCancelRequested()

        @JvmStatic
        fun applyUiTheme() {
            // Dark and black both mean night mode and light means day; any other value follows the
            // system setting.
            AppCompatDelegate.setDefaultNightMode(when (SyncSettings.getInstance().theme) {
                SyncSettings.Theme.LIGHT_THEME -> AppCompatDelegate.MODE_NIGHT_NO
                SyncSettings.Theme.DARK_THEME, SyncSettings.Theme.BLACK_THEME -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            })
        }

        /** The restored preference file is read again only by a new process. */
        @JvmStatic fun onSettingsRestored() = restart()

        @JvmStatic
        fun restart() {
            // Clears the task and launches the app's entry activity, then kills this process so
            // the activity starts in a fresh one. Without a launch intent nothing happens, and the
            // process is not killed either.
            val context = AppContext.get()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            Process.killProcess(Process.myPid())
        }
    }
}
