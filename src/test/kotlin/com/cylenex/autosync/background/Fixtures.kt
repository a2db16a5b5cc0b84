package com.cylenex.autosync.background

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import androidx.work.Configuration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.compat.AppRegistry
import app.compat.PowerSourceReceiver
import com.cylenex.autosync.app.SyncService
import com.cylenex.mega.MegaAccount
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

/** The state these tests start from: autosync on, one enabled pair of a signed-in account, on Wi-Fi "Home", charger in. */
object Fixtures {
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun autosyncReady(): FolderPair {
        // Leftovers of an earlier test are cleared first.
        cleanUp()
        // WorkManager is a process-wide singleton: each test gets one on its own application
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().build())
        wifi("Home")
        // Level 100 at scale 100 is a full battery.
        power(plugged = true, level = 100)
        // The session key makes the account count as signed in.
        val account = MegaAccount().apply { accountId = "a1"; sessionKey = "session" }
        AppRegistry.storeAccounts(listOf(account))
        SyncConditions.isAutoSyncEnabled = true
        val pair = FolderPair(account).apply { enabled = true; localFolder = "/sdcard/Photos"; remoteFolder = "/Photos" }
        FolderPair.savePairs(listOf(pair))
        // This lets the scheduler's updates from these changes finish before the test acts.
        drainEventBus()
        return pair
    }

    /** The app's objects outlive a test here (one process for all): back to no account and default settings. */
    fun cleanUp() {
        drainEventBus()
        AppRegistry.storeAccounts(emptyList())
        SyncState.instance.apply { lastFullSyncStatus = 0; lastSyncCount = 0; lastRunTime = 0; isRunning = false }
        // 3,600,000 ms is one hour.
        SyncSettings.instance.apply { wifiAllowlist = arrayOf(); wifiDenylist = arrayOf(); autosyncInterval = 3_600_000 }
    }

    @Suppress("DEPRECATION")
    fun network(type: Int?, roaming: Boolean = false, subtype: Int = 0) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null type leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, subtype, true, NetworkInfo.State.CONNECTED)
                .also { info -> info.setRoaming(roaming) }
        })
    }

    /** On Wi-Fi; a null name is one the app may not read. */
    fun wifi(ssid: String?) {
        network(ConnectivityManager.TYPE_WIFI)
        val info = ShadowWifiInfo.newInstance().also { if (ssid != null) shadowOf(it).setSSID(ssid) }
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    fun batteryIntent(plugged: Boolean, level: Int): Intent = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PLUGGED, if (plugged) BatteryManager.BATTERY_PLUGGED_AC else 0)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)

    fun power(plugged: Boolean, level: Int) = PowerSourceReceiver.handleIntent(batteryIntent(plugged, level), true)

    /** The services the app started since the last call. */
    fun startedServices(): List<Intent> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.toList()

    /** The mode of the last sync the app started since the last call, or null. */
    fun startedSync(): String? =
        startedServices().lastOrNull { it.component?.className == SyncService::class.java.name }?.getStringExtra("mode")

    fun jobs(tag: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosByTag(tag).get()
        .filter { it.state == WorkInfo.State.ENQUEUED }

    class Drained(val latch: CountDownLatch)

    /**
     * Posted from the main thread, a BACKGROUND event waits behind earlier background events on
     * the bus's background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onDrained(event: Drained) = event.latch.countDown()

    /** Waits until the event bus's background thread has handled what was posted before (the scheduler's updates). */
    fun drainEventBus() {
        val bus = EventBus.getDefault()
        /**
         * Fixtures is a single object, and registering it twice would throw, so it is registered
         * once.
         */
        if (!bus.isRegistered(this)) bus.register(this)
        val drained = Drained(CountDownLatch(1))
        bus.post(drained)
        /**
         * await's result is not checked: after 10 s the caller goes on, drained or not.
         */
        drained.latch.await(10, TimeUnit.SECONDS)
    }

    /** Waits up to 10 s for a background step (event bus, worker), running the main thread's queue meanwhile. */
    fun waitFor(check: () -> Boolean): Boolean {
        // 100 rounds of 100 ms give 10 s, and a last check follows the final sleep.
        repeat(100) {
            if (check()) return true
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return check()
    }
}
