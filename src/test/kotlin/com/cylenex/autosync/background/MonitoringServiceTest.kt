/*
 * Starts from Fixtures.autosyncReady() and then runs the MonitoringService the app asked to start,
 * because Robolectric only records that request. Network and battery changes are sent as
 * broadcasts, and the test watches the enqueued AutosyncJob work: it is gone with no network, back
 * on the Home Wi-Fi, and gone again on battery at 15 percent. Work updates happen off the main
 * thread, so these checks go through Fixtures.waitFor.
 */
package com.cylenex.autosync.background

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import app.compat.PowerSourceReceiver
import com.cylenex.autosync.background.Fixtures.app
import com.cylenex.autosync.monitor.MonitoringService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 12: with autosync on, the monitoring service comes up and follows power and network changes. */
@RunWith(RobolectricTestRunner::class)
class MonitoringServiceTest {
    @After
    fun tearDown() = Fixtures.cleanUp()

    /**
     * The intent carries no extras; the change it announces is whatever Fixtures.network last set.
     */
    @Suppress("DEPRECATION")
    private val networkChange = Intent(ConnectivityManager.CONNECTIVITY_ACTION)

    /**
     * Idles the main looper so the registered receivers run before the next step.
     */
    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun serviceStartsAndReactsToPowerAndNetworkChanges() {
        Fixtures.autosyncReady()
        val start = Fixtures.startedServices().lastOrNull { it.component?.className == MonitoringService::class.java.name }
        assertNotNull(start)
        // the platform's part: Robolectric records a started service without running it
        Robolectric.buildService(MonitoringService::class.java, start).create().startCommand(0, 1)

        // With Wi-Fi and the charger in, at least one autosync job is already enqueued.
        assertTrue(Fixtures.jobs("AutosyncJob").isNotEmpty())

        Fixtures.network(null)
        broadcast(networkChange)
        assertTrue(Fixtures.waitFor { Fixtures.jobs("AutosyncJob").isEmpty() })
        Fixtures.wifi("Home")
        broadcast(networkChange)
        assertTrue(Fixtures.waitFor { Fixtures.jobs("AutosyncJob").isNotEmpty() })

        // Unplugged at 15 percent: PowerSourceReceiver's state must follow the broadcast, and the
        // enqueued job must then go away.
        broadcast(Fixtures.batteryIntent(plugged = false, level = 15))
        assertFalse(PowerSourceReceiver.isPowerConnected())
        assertEquals(15, PowerSourceReceiver.getBatteryPercent())
        assertTrue(Fixtures.waitFor { Fixtures.jobs("AutosyncJob").isEmpty() })
    }
}
