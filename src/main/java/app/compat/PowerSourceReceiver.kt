/*
 * Listens for battery-change broadcasts and passes each new combination of plugged state, level
 * and scale to SyncScheduler.onPowerChanged, dropping exact repeats. Each receiver instance keeps
 * its own last-seen values. Separately, the companion keeps a process-wide cache of whether power
 * is connected and the battery percentage, which onReceive never updates. handleIntent fills that
 * cache from a given intent or from the sticky battery broadcast. It falls back to connected at
 * 100% when charging is not required or no broadcast can be read.
 */
package app.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncScheduler

/**
 * Tracks whether power is connected and the battery level.
 *
 * When a battery change broadcast carries new values, call [SyncScheduler.onPowerChanged].
 */
class PowerSourceReceiver : BroadcastReceiver() {
    /**
     * -2 differs from the -1 that stands in for a missing extra, so the first broadcast counts as
     * a change even if all its extras are missing.
     */
    private var lastPlugged = -2
    private var lastLevel = -2
    private var lastScale = -2

    override fun onReceive(context: Context, intent: Intent) {
        // Ensure that the app has been initialized.
        SyncApp.ensureInitialized(context)
        // Initialization runs before the action check, so it happens for every delivered intent,
        // not just battery changes.
        if (Intent.ACTION_BATTERY_CHANGED != intent.action) return
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Only a repeat of all three values is dropped; a change in any one of them is forwarded.
        if (plugged == lastPlugged && level == lastLevel && scale == lastScale) {
            Logger2.debug(
                "PowerSourceMonitor.onReceive: no change EXTRA_PLUGGED = {}, EXTRA_LEVEL = {}, EXTRA_SCALE = {}",
                plugged, level, scale
            )
            return
        }
        Logger2.debug(
            "PowerSourceMonitor.onReceive: changed EXTRA_PLUGGED = {}, EXTRA_LEVEL = {}, EXTRA_SCALE = {}",
            plugged,
            level, scale
        )
        // These are stored before the scheduler call, so if onPowerChanged throws, the same values
        // are still treated as already seen.
        lastPlugged = plugged
        lastLevel = level
        lastScale = scale
        SyncScheduler.onPowerChanged(intent)
    }

    companion object {
        private var powerConnected = false
        private var batteryPercent = 0

        /** Updates the cached power status from [intent], or from the sticky
         * battery broadcast when [intent] is null.  */
        fun handleIntent(intent: Intent?, silent: Boolean) {
            var intent = intent
            if (SyncConditions.isChargingRequired()) {
                if (intent == null) {
                    val context = AppContext.context
                    val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    intent = try {
                        // With a null receiver this returns the current sticky broadcast without
                        // registering anything; the result can be null.
                        context.registerReceiver(null, ifilter)
                    } catch (e: IllegalArgumentException) {
                        Logger2.error("Unexpected exception", e)
                        null
                    }
                }
                if (intent != null) {
                    val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    if (!silent) {
                        Logger2.debug(
                            "Battery: EXTRA_PLUGGED = {}, EXTRA_LEVEL = {}, EXTRA_SCALE = {}",
                            plugged, level, scale
                        )
                    }
                    // Only 0 means unplugged; any other value, including -1 for a missing extra,
                    // counts as connected.
                    powerConnected = (plugged != 0)
                    // Integer division truncates: level 45, scale 200 gives 22. A missing extra
                    // (level or scale -1) gives 100.
                    batteryPercent = if (scale > 0 && level >= 0) level * 100 / scale else 100
                } else {
                    if (!silent) {
                        Logger2.warn("Battery: cannot obtain Intent.ACTION_BATTERY_CHANGED")
                    }
                    // With no broadcast, the cache takes the same connected, 100% values as when
                    // the check is turned off.
                    powerConnected = true
                    batteryPercent = 100
                }
            } else {
                if (!silent) {
                    Logger2.debug("Battery: user disabled power source check")
                }
                powerConnected = true
                batteryPercent = 100
            }
        }

        /** Updates the cached power status without logging.  */
        fun refresh() {
            // Always reads the sticky broadcast, never an intent the receiver got.
            handleIntent(null, true)
        }

        /** Reads the power status again, with logging. */
        fun reset() = handleIntent(null, false)

        /**
         * Returns the cached value, which stays as is until handleIntent or a setter runs.
         */
        fun getBatteryPercent(): Int {
            return batteryPercent
        }

        fun isPowerConnected(): Boolean {
            return powerConnected
        }

        /**
         * Overwrites the cache directly; the next handleIntent replaces it.
         */
        fun setBatteryPercent(value: Int) {
            batteryPercent = value
        }

        fun setPowerConnected(value: Boolean) {
            powerConnected = value
        }
    }
}
