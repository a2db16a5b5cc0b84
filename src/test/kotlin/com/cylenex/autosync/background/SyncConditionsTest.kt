/*
 * Drives SyncConditions through the switches, power, network and Wi-Fi states that decide whether
 * the single folder pair may sync, and checks after each refusal which string getStatusMessage
 * returns. setUp makes a ready pair, so each test changes one input at a time from a passing state
 * and reads the result through ready(). The last test covers isSyncScheduledNow, which depends on
 * the stored state of the previous sync.
 */
package com.cylenex.autosync.background

import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.compat.AppContext
import app.compat.AppRegistry
import com.cylenex.autosync.R
import com.cylenex.autosync.background.Fixtures.app
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each rule that allows or holds back an automatic sync, with the reason the status panel shows. */
@RunWith(RobolectricTestRunner::class)
class SyncConditionsTest {
    @After
    fun tearDown() = Fixtures.cleanUp()

    /**
     * Set by setUp so that a test can change and save the same pair.
     */
    private lateinit var pair: FolderPair

    @Before
    fun setUp() {
        pair = Fixtures.autosyncReady()
    }

    /**
     * single() also checks that exactly one folder pair is stored.
     */
    private fun ready() = SyncConditions.isFolderPairReady(FolderPair.getAll().single())
    private fun reason(id: Int) = assertEquals(app.getString(id), SyncConditions.getStatusMessage())
    /**
     * Each call returns a fresh editor, so every write here ends in its own commit before the next
     * check reads it.
     */
    private fun prefs() = AppContext.preferences().edit()

    @Test
    fun autosyncSwitchAndPairSwitch() {
        assertTrue(ready())
        assertNull(SyncConditions.getStatusMessage())
        SyncConditions.isAutoSyncEnabled = false
        assertFalse(ready())
        reason(R.string.message_autosync_off)
        SyncConditions.isAutoSyncEnabled = true
        // With the global switch back on, the pair's own enabled flag is the one thing changed;
        // turned off, no pair can sync.
        FolderPair.savePairs(listOf(pair.apply { enabled = false }))
        assertFalse(SyncConditions.canSyncAnyFolderPair())
    }

    @Test
    fun batteryLevelAndCharger() {
        Fixtures.power(plugged = false, level = 60)
        assertTrue(ready())
        // Unplugged, level 60 passes and level 40 fails, so the minimum battery level lies between
        // the two.
        Fixtures.power(plugged = false, level = 40)
        assertFalse(ready())
        reason(R.string.message_battery_too_low)
        // Charging-only overrides the level both ways: 90 unplugged is refused, while 10 plugged
        // passes.
        prefs().putBoolean("PREF_AUTOSYNC_CHARGING_ONLY", true).commit()
        Fixtures.power(plugged = false, level = 90)
        assertFalse(ready())
        reason(R.string.message_charging_required)
        Fixtures.power(plugged = true, level = 10)
        assertTrue(ready())
    }

    @Test
    fun networkTypes() {
        Fixtures.network(null)
        assertFalse(ready())
        reason(R.string.message_no_network)
        // LTE mobile data is refused under the default network choice, whose reason asks for
        // Wi-Fi.
        Fixtures.network(ConnectivityManager.TYPE_MOBILE, subtype = TelephonyManager.NETWORK_TYPE_LTE)
        assertFalse(ready())
        reason(R.string.message_wifi_required)
        prefs().putString("PREF_AUTOSYNC_NETWORKS", "any").commit()
        assertTrue(ready())
        // Roaming is refused even after any network has been allowed.
        Fixtures.network(ConnectivityManager.TYPE_MOBILE, roaming = true, subtype = TelephonyManager.NETWORK_TYPE_LTE)
        assertFalse(ready())
        reason(R.string.message_roaming_not_allowed)
        // EDGE passes until PREF_AUTOSYNC_SLOW_2G is turned off, after which it is refused as a
        // slow network.
        Fixtures.network(ConnectivityManager.TYPE_MOBILE, subtype = TelephonyManager.NETWORK_TYPE_EDGE)
        assertTrue(ready())
        prefs().putBoolean("PREF_AUTOSYNC_SLOW_2G", false).commit()
        assertFalse(ready())
        reason(R.string.message_slow_network_not_allowed)
        // Ethernet passes even with slow 2G off.
        Fixtures.network(ConnectivityManager.TYPE_ETHERNET)
        assertTrue(ready())
    }

    @Test
    fun wifiAllowAndDenyLists() {
        // A non-empty allowlist refuses the network set up by setUp until the Wi-Fi SSID is
        // Office.
        SyncSettings.instance.wifiAllowlist = arrayOf("Office")
        assertFalse(ready())
        reason(R.string.message_wifi_ssid_not_allowed)
        Fixtures.wifi("Office")
        assertTrue(ready())
        SyncSettings.instance.wifiAllowlist = arrayOf()
        // With the allowlist emptied, a denylist entry refuses the same SSID, and after wifi(null)
        // the pair is still not ready.
        SyncSettings.instance.wifiDenylist = arrayOf("Office")
        assertFalse(ready())
        Fixtures.wifi(null)
        assertFalse(ready())
    }

    @Test
    fun accountWifiAllowlist() {
        // An allowlist set only on the account holds back the pair that uses that account.
        AppRegistry.getAccounts().single().wifiAllowlist = arrayOf("Office")
        assertFalse(ready())
        Fixtures.wifi("Office")
        assertTrue(ready())
    }

    @Test
    fun retryAfterAFailedSyncAlsoWithACustomSchedule() {
        // With status 2 and a count of one, a normal sync is due now, and setting the interval to
        // -1 does not change that.
        val state = SyncState.instance.apply { lastFullSyncStatus = 2; lastSyncCount = 1; syncMode = SyncMode.NORMAL_SYNC }
        assertTrue(SyncConditions.isSyncScheduledNow())
        SyncSettings.instance.autosyncInterval = -1
        assertTrue(SyncConditions.isSyncScheduledNow())
        // A count of two, or status 3 with the count back at one, means no sync is due.
        state.lastSyncCount = 2
        assertFalse(SyncConditions.isSyncScheduledNow())
        state.lastFullSyncStatus = 3
        state.lastSyncCount = 1
        assertFalse(SyncConditions.isSyncScheduledNow())
    }
}
