/*
 * Keeps a foreground service running while sync conditions need monitoring, and registers battery,
 * connectivity and preference listeners for as long as it lives. The companion's checkMonitoring
 * chooses whether to start or stop. startMonitoring binds to one of two service classes with
 * BIND_AUTO_CREATE, and the connection callback calls launchService on the bound instance and then
 * unbinds. onStartCommand sets serviceRunning and onDestroy clears it, and both clear startFlag.
 * startMonitoring compares startFlag with whether the WiFi-name variant is wanted and restarts the
 * service when they differ.
 */
package com.cylenex.autosync.monitor

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.cylenex.autosync.R
import com.cylenex.autosync.app.LocationPermissionState
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.Utils
import app.compat.AnalyticsTracker
import app.compat.AppContext
import app.compat.ConnectivityReceiver
import app.compat.LifecycleHelper
import app.compat.Logger2
import app.compat.PowerSourceReceiver
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registers itself as a preference listener in onCreate so that, below API 26, toggling the
 * autosync keys can add or remove the foreground notification without a restart.
 */
open class MonitoringService : Service(), SharedPreferences.OnSharedPreferenceChangeListener {
  private val logTag = this.javaClass.simpleName

  private val batteryReceiver: PowerSourceReceiver = PowerSourceReceiver()
  private val lifecycleHelper = LifecycleHelper()

  protected val connectivityReceiver: ConnectivityReceiver = ConnectivityReceiver()

  private fun launchService(intent: Intent) {
    Logger2.debug("{}.launchService: intent={}", logTag, intent)
    // Returns early when Utils.startForegroundService reports failure, so no notification is
    // posted for a service that was not started.
    if (!Utils.startForegroundService(this, intent)) return

    val settings = SyncSettings.getInstance()
    if (Build.VERSION.SDK_INT < 26) {
      // Below API 26 the service goes to the foreground only when all these conditions hold
      if (!SyncConditions.hasActiveFolderPair() ||
        !SyncConditions.hasInstantUploadFolderPair() ||
        !settings.isApi26OrNewer
      ) {
        return
      }
    }
    // On API 26 and later every successful start reaches this line, since a service started in the
    // foreground must call startForeground soon after.
    startForegroundNotification()
  }

  private fun startForegroundNotification() {
    startForeground(200, AnalyticsTracker.createNotification())
  }

  private val binder = ServiceBinder()

  override fun onBind(intent: Intent): IBinder {
    Logger2.debug("{}.onBind", logTag)
    // Stores this instance and the binding intent so the connection callback in startMonitoring
    // can reach the service and hand it that intent.
    binder.attach(this, intent)
    return binder
  }

  override fun onCreate() {
    Logger2.debug("{}.onCreate", logTag)
    SyncApp.monitorState.onServiceCreated(this)

    super.onCreate()

    registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    lifecycleHelper.register()

    // Paired with the unregister call in onDestroy, so the listener is removed whenever the
    // receivers are.
    AppContext.prefs.registerOnSharedPreferenceChangeListener(this)
  }

  override fun onDestroy() {
    Logger2.debug("{}.onDestroy", logTag)
    AppContext.prefs.unregisterOnSharedPreferenceChangeListener(this)

    unregisterReceiver(batteryReceiver)
    unregisterReceiver(connectivityReceiver)
    lifecycleHelper.unregister()

    // Clearing this makes stopMonitoring a no-op and lets the next startMonitoring bind again
    // instead of treating the service as already running.
    serviceRunning.set(false)
    startFlag.set(false)

    super.onDestroy()
  }

  override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
    // From API 26 the preference keys do not toggle the foreground state here; launchService
    // always posts the notification.
    if (Build.VERSION.SDK_INT >= 26) return

    // For API  < 26
    if ("PREF_AUTOSYNC_ENABLED" == key || "PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED" == key) {
      val settings = SyncSettings.getInstance()
      if ((SyncConditions.hasActiveFolderPair()) &&
        SyncConditions.hasInstantUploadFolderPair() &&
        settings.isApi26OrNewer
      ) {
        startForegroundNotification()
      } else {
        // Removes the notification and leaves the foreground state, but the service itself keeps
        // running.
        stopForeground(true)
      }
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    Logger2.debug("{}.onStartCommand", logTag)
    // The service counts as running only once a start command arrives, not when it is merely
    // bound.
    serviceRunning.set(true)
    startFlag.set(false)
    // START_STICKY asks the system to recreate the service if it is killed.
    return START_STICKY
  }

  /**
   * Holds the service through a WeakReference, so the binder does not keep it alive; service
   * returns null once the instance is collected.
   */
  class ServiceBinder : Binder() {
    val service: MonitoringService?
      get() = serviceRef?.get()

    var intent: Intent? = null
      private set

    private var serviceRef: WeakReference<MonitoringService>? = null

    fun attach(service: MonitoringService, intent: Intent) {
      serviceRef = WeakReference(service)
      this.intent = intent
    }
  }

  companion object MonitorController {
    private val serviceRunning = AtomicBoolean(false)
    var startFlag = AtomicBoolean(false)
      private set

    val isMonitoring: Boolean
      get() = serviceRunning.get()

    /**
     * All these aliases run the same checkMonitoring decision.
     */
    fun isRunning() = isMonitoring
    fun start() = checkMonitoring()
    fun refresh() = checkMonitoring()
    fun update() = checkMonitoring()
    fun restart() = checkMonitoring()

    fun checkMonitoring() {
      Logger2.debug("MonitoringService.checkMonitoring")
      // SSID restrictions are only taken into account on API 29 and later.
      val hasSsidRestrictions =
        (Build.VERSION.SDK_INT >= 29 && SyncConditions.hasSsidRestrictions())

      // Ask the user to activate monitoring if SSID checks need it and it is not activated yet.
      val hasLocationPermission =
        !hasSsidRestrictions || SyncApp.monitorState.isMonitoringActivated() || LocationPermissionState.isLocationPermissionGranted()
      if (!hasLocationPermission) {
        Logger2.warn("MonitoringService.checkMonitoring: ask user to activate monitoring service")
        val textId =
          if (SyncConditions.canSyncNow()) R.string.monitoring_prompt_sync_ready else R.string.monitoring_prompt_sync_not_ready
        AnalyticsTracker.showNotification(
          213,
          AppContext.context.getString(textId),
          AppContext.context.getString(R.string.monitoring_prompt_detail),
          MainActivity::class.java,
        )
        stopMonitoring()
        return
      }

      // When SSID restrictions apply, monitoring keeps running even while canSyncNow is false.
      if (!SyncConditions.canSyncNow() && !hasSsidRestrictions) {
        stopMonitoring()
      } else {
        startMonitoring()
      }
    }

    private fun startMonitoring() {
      Logger2.debug("MonitoringService.startMonitoring")

      if (serviceRunning.get()) {
        val useVariant =
          SyncConditions.hasSsidRestrictions() && LocationPermissionState.isBackgroundLocationGranted()
        // Example: the service is running with startFlag false, and SSID restrictions plus
        // background location are granted, so useVariant is true; the values differ, so the
        // service is stopped and the variant class is bound.
        if (useVariant == startFlag.get()) {
          Logger2.debug("MonitoringService.startMonitoring: already running")
          return
        } else {
          stopMonitoring()
        }
      }

      try {
        class BindingConnection(private val context: Context) : ServiceConnection {
          override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            if (binder is ServiceBinder) {
              val helper = binder.service
              if (helper != null) {
                // launchService runs on the instance created by bindService; binding only starts
                // it, so the connection is dropped right after the handoff and the service stays
                // alive through startForegroundService, not through the binding.
                helper.launchService(binder.intent!!)
              }
            }
            context.unbindService(this)
          }

          override fun onServiceDisconnected(name: ComponentName) {
          }
        }

        val context = AppContext.context

        // The WiFi-name variant is chosen only when SSID restrictions exist and background
        // location is granted; otherwise the base class is bound.
        val targetClass = if (SyncConditions.hasSsidRestrictions() &&
          LocationPermissionState.isBackgroundLocationGranted()
        ) {
          MonitoringServiceWithWifiNameAccess::class.java
        } else {
          MonitoringService::class.java
        }

        Logger2.debug("MonitoringService.startMonitoring: bindService {}", targetClass.simpleName)
        context.bindService(
          Intent(context, targetClass),
          BindingConnection(context),
          Context.BIND_AUTO_CREATE,
        )
      } catch (x: Exception) {
        Logger2.error("Unexpected exception while starting MonitoringService", x)
      }
    }

    private fun stopMonitoring() {
      Logger2.debug("MonitoringService.stopMonitoring")

      // Stops nothing when no start command has been seen since the last destroy.
      if (!serviceRunning.get()) return

      try {
        val context = AppContext.context
        // Both classes are stopped because this code does not record which of them is running.
        context.stopService(Intent(context, MonitoringService::class.java))
        context.stopService(Intent(context, MonitoringServiceWithWifiNameAccess::class.java))
      } catch (x: Exception) {
        Logger2.error("Unexpected exception while stopping MonitoringService", x)
      }
    }
  }
}
