package com.cylenex.autosync.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.cylenex.autosync.R
import com.cylenex.autosync.app.LocationPermissionState
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.SyncApp
import app.compat.AnalyticsTracker
import app.compat.AppContext
import app.compat.CloudAccount
import app.compat.Logger2
import app.compat.PowerSourceReceiver
import app.compat.WifiSsid

object SyncConditions {

    /**
     * Verify constraints on the Wi-Fi network
     * @return true if we are permitted to run on the current SSID
     */
    private fun isSsidAllowed(syncPair: FolderPair?): Boolean {

        val syncSettings = SyncSettings.instance

        // A pair's own allowlist takes precedence over the global one, but the denylist is always
        // the global one; with a null pair only global settings apply.
        val wifiAllowlist = syncPair?.effectiveWifiAllowlist() ?: syncSettings.wifiAllowlist
        val wifiDenyList = syncSettings.wifiDenylist
        // The pair's account may also be limited to its own Wi-Fi networks.
        val accountAllowlist = syncPair?.remoteAccount?.wifiAllowlist ?: arrayOf()

        // No limits if the allowlists and the denylist are all empty
        if ((wifiAllowlist.isEmpty()) && (wifiDenyList.isEmpty()) && accountAllowlist.isEmpty()) {
            return true
        }

        val ctx = AppContext.context

        // cannot start sync if we have restrictions but no permission to read SSID
        val currentSsidName = WifiSsid.currentSsid()
        // An unreadable SSID with any restriction configured always blocks the sync; the
        // permission notification is raised only while the app is in the background, and only when
        // permission or location service is actually missing.
        if (TextUtils.equals(currentSsidName, "<unknown ssid>")) {
            if (!SyncApp.isInForeground) {
                val locState = LocationPermissionState
                val hasPermission = locState.isLocationPermissionGranted()
                val serviceEnabled = locState.isLocationEnabled()

                Logger2.warn("SyncConditions.checkSSID: cannot read SSID, permissionGranted={}, locationServiceEnabled={}",
                    hasPermission, serviceEnabled)

                if (!hasPermission || !serviceEnabled) {
                    val msgTitle = ctx.getString(R.string.ssid_permission_notification_title)
                    val msgText = ctx.getString(R.string.ssid_permission_notification_text)
                    AnalyticsTracker.showNotification(214, msgTitle, msgText, MainActivity::class.java)
                }
            }
            return false
        }

        val currentSsid = currentSsidName?.trim()
        if (accountAllowlist.isNotEmpty() && accountAllowlist.none { it == currentSsid || "\"$it\"" == currentSsid }) {
            Logger2.debug("SyncConditions.checkSSID: ssid = '{}', account allowlist = {}", currentSsid, accountAllowlist)
            return false
        }

        // green-list approach
        if (wifiAllowlist.isNotEmpty()) {
            for (ssid in wifiAllowlist) {
                // The platform may report the SSID wrapped in double quotes, so each entry is
                // compared both bare and quoted; e.g. entry Home matches "Home" with quotes.
                if ((ssid == currentSsid) || ((("\"") + ssid + "\"") == currentSsid)) {
                    return true
                }
            }

            Logger2.debug("SyncConditions.checkSSID: ssid = '{}', allowlist = {}", currentSsid, wifiAllowlist)
            return false
        }

        // black-list approach
        Logger2.debug("SyncConditions.checkSSID: ssid = '{}', denylist = {}", currentSsid, wifiDenyList)

        for (ssid in wifiDenyList) {
            // Same bare-or-quoted comparison as the allowlist, so a denylisted name matches
            // whether or not the platform quoted it.
            if ((ssid == currentSsid) || ((("\"") + ssid + "\"") == currentSsid)) {
                Logger2.debug("SyncConditions.checkSSID: SSID matched denylist entry = {}", ssid)
                return false
            }
        }

        return true
    }

    /**
     * Verifies battery conditions and returns an error message if it fails; otherwise returns null
     */
    private fun getBatteryLimitMessage(): String? {
        if (PowerSourceReceiver.isPowerConnected()) {
            return null
        }

        val batteryLevel = PowerSourceReceiver.getBatteryPercent()
        // A level of 0 is treated as unknown rather than empty, so battery limits are skipped.
        if (batteryLevel == 0) {
            return null
        }

        // 101 means no enabled folder pair may sync on battery
        var minMinBattery = 101
        for (syncPair in FolderPair.getAll()) {
            if (syncPair.isEnabled && syncPair.effectiveAutosyncEnabled()) {
                if (!syncPair.effectiveChargingOnly()) {
                    if (syncPair.effectiveMinBattery() < minMinBattery) {
                        minMinBattery = syncPair.effectiveMinBattery()
                    }
                }
            }
        }

        // The lowest threshold among eligible pairs is used, so the message is suppressed if at
        // least one pair could run; e.g. thresholds 30 and 60 at 45% give no message.
        if (batteryLevel >= minMinBattery && minMinBattery != 101) {
            return null
        }

        return AppContext.context.getString(
            if (minMinBattery == 101) R.string.message_charging_required else R.string.message_battery_too_low
        )
    }

    /**
     * Verifies network conditions and returns an error message if it fails; otherwise returns null
     */
    private fun getNetworkMessage(): String? {
        val ctx = AppContext.context
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        var netInfo: NetworkInfo? = null
        try {
            netInfo = cm.activeNetworkInfo
        } catch (e: Exception) {
            Logger2.error("Unexpected exception", e)
        }

        if (netInfo == null) {  // No active network
            return ctx.getString(R.string.message_no_network)
        }
        // Ethernet has no restrictions
        if (netInfo.type == ConnectivityManager.TYPE_ETHERNET) {
            return null
        }

        if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
            // metered Wifi networks (hotspots)
            val isMetered = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && cm.isActiveNetworkMetered
            // If Wi-Fi isn't metered, we only check for the SSID (Wi-Fi network restriction)
            if (!isMetered) {
                if (!isSsidAllowed(null)) {
                    return ctx.getString(R.string.message_wifi_ssid_not_allowed)
                }
                return null
            }
        }

        // network types
        var checkNetType = true
        var checkWifi = true
        var check3Gr = true
        var check2g = true
        for (syncPair in FolderPair.getAll()) {
            if (syncPair.isEnabled && syncPair.effectiveAutosyncEnabled()) {
                // Network type 1 means the pair accepts mobile data; only then do roaming and 2G
                // permissions relax anything.
                if (syncPair.effectiveNetworkType() == 1) {
                    if (syncPair.effectiveAutosync3gRoaming()) {
                        check3Gr = false
                    }
                    if (syncPair.isSlow2gAllowed()) {
                        checkWifi = false
                        check2g = false
                    } else {
                        checkWifi = false
                    }
                }
                if (syncPair.isMeteredWifiAllowed()) {
                    checkNetType = false
                }
            }
        }

        if (checkNetType && (netInfo.type == ConnectivityManager.TYPE_WIFI)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (cm.isActiveNetworkMetered) {
                    return ctx.getString(R.string.message_metered_wifi_not_allowed)
                }
            }
        }

        if (checkWifi && (netInfo.type != ConnectivityManager.TYPE_WIFI)) {
            return ctx.getString(R.string.message_wifi_required)
        }
        if ((netInfo.type == ConnectivityManager.TYPE_MOBILE) && (netInfo.isRoaming) && check3Gr) {
            return ctx.getString(R.string.message_roaming_not_allowed)
        }
        // isSlowNetworkType returns true for fast networks, so the negation here selects 2G
        // subtypes.
        if ((netInfo.type == ConnectivityManager.TYPE_MOBILE) && !isSlowNetworkType(netInfo.subtype) && check2g) {
            return ctx.getString(R.string.message_slow_network_not_allowed)
        }

        return null
    }

    /**
     * Returns false for 2G network types (GPRS, EDGE, CDMA, 1xRTT, iDEN, GSM)
     */
    private fun isSlowNetworkType(subType: Int): Boolean {
        return subType != TelephonyManager.NETWORK_TYPE_GPRS
                && subType != TelephonyManager.NETWORK_TYPE_EDGE
                && subType != TelephonyManager.NETWORK_TYPE_CDMA
                && subType != TelephonyManager.NETWORK_TYPE_1xRTT
                && subType != TelephonyManager.NETWORK_TYPE_IDEN
                && subType != TelephonyManager.NETWORK_TYPE_GSM
    }

    /**
     * Verify that the network requirements are satisfied. Set nullNetworkIsOkay to true to ignore
     * a missing active network.
     * @param nullNetworkIsOkay Set to false to return false if there is no active network.
     * @return true if we are permitted to run on the current network connection.
     */
    private fun isNetworkConditionSatisfied(nullNetworkIsOkay: Boolean, pair: FolderPair): Boolean {
        val ctx = AppContext.context

        try {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            var netInfo: NetworkInfo? = null
            try {
                netInfo = cm.activeNetworkInfo
            } catch (e: NullPointerException) {
                Logger2.error("Unexpected exception", e)
            }

            if (netInfo == null) {
                Logger2.info("isNetworkConditionSatisfied: getActiveNetworkInfo() => null, (nullNetworkIsOkay = {})",
                    nullNetworkIsOkay)
                return nullNetworkIsOkay
            }

            // if Ethernet is active we satisfy all network restrictions
            if (netInfo.type == ConnectivityManager.TYPE_ETHERNET) {
                return true
            }

            // if current net is Wifi
            // check for Wifi metered and SSID
            if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                // metered Wifi (hotspots)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (cm.isActiveNetworkMetered && !pair.isMeteredWifiAllowed()) {
                        return false
                    }
                }
                // SSIDs allowlist or denylist
                return isSsidAllowed(pair)
            }

            // check for speed of the mobile networks
            if ((netInfo.type == ConnectivityManager.TYPE_MOBILE) && !isSlowNetworkType(netInfo.subtype)) {
                if (!pair.isSlow2gAllowed()) {
                    Logger2.info("Active network too slow: type={}({}), subType={}({}), isRoaming={}, state={}",
                        netInfo.typeName, netInfo.type, netInfo.subtypeName, netInfo.subtype,
                        netInfo.isRoaming, netInfo.state)
                    return false
                }
            }

            // Reached only on a non-Wi-Fi, non-Ethernet network, which needs the pair to accept
            // mobile data.
            if (pair.effectiveNetworkType() != 1) {
                return false
            } else if (!pair.effectiveAutosync3gRoaming() && netInfo.isRoaming) {
                return false
            }

            return true

        } catch (e: SecurityException) {
            Logger2.warn("isNetworkConditionSatisfied() cannot access network state, returns true", e)
            return true
        }
    }

    /**
     * Verifies whether or not power or battery restrictions have been specified and met for the specified item.
     * Returns true if unspecified or met, false if the power or battery requirements have not been satisfied.
     */
    private fun isBatteryConditionSatisfied(pair: FolderPair): Boolean {
        // Same rule as the status message: without power, a reported level of 0 counts as unknown
        // and never blocks.
        if (!PowerSourceReceiver.isPowerConnected() && PowerSourceReceiver.getBatteryPercent() == 0) {
            return true
        }

        // Power connected: no battery limits
        if (PowerSourceReceiver.isPowerConnected()) {
            return true
        }

        if (pair.effectiveChargingOnly()) {
            return false   // charging-only pair without power
        }
        return PowerSourceReceiver.getBatteryPercent() >= pair.effectiveMinBattery()   // battery level
    }

    /**
     * Return same warning message as isNetworkConditionSatisfied() and isBatteryConditionSatisfied() but without testing anything
     */
    fun getStatusMessage(): String? {
        if (!hasActiveFolderPair()) {
            return AppContext.context.getString(R.string.message_autosync_off)
        }
        // Battery messages take priority; the network message is only computed when battery is
        // fine.
        val batLimitMsg = getBatteryLimitMessage()
        return batLimitMsg ?: getNetworkMessage()
    }

    // Functions for determining whether the app *may* perform an automatic sync


    /** Checks whether the current situation allows or forbids an automatic sync.
     */
    fun canSyncNow(): Boolean {
        // A pending error retry allows a sync even when autosync is off or no pair is active.
        if (isSyncScheduledNow()) {
            return true
        }
        if (!hasActiveFolderPair()) {
            return false
        }
        // With autosync on and an active pair, at least one active cloud account is still
        // required.
        for (acct in CloudAccount.getAll()) {
            if (acct.isLoggedIn()) {
                return true
            }
        }
        return false
    }

    /**
     * Checks whether we can sync this folder pair now.
     * Checks both the battery and network limits
     *
     * @return true if we can sync this folder pair now; otherwise returns false
     */
    fun isFolderPairReady(folderPair: FolderPair): Boolean {
        if (!folderPair.isEnabled) {
            return false
        }
        if (!folderPair.effectiveAutosyncEnabled()) {
            return false
        }
        if (!isBatteryConditionSatisfied(folderPair)) {
            return false
        }
        return isNetworkConditionSatisfied(false, folderPair)
    }

    /**
     * True if there exists any sync pair that can sync now
     *
     * @return true if there exists any sync pair that can sync
     */
    fun canSyncAnyFolderPair(): Boolean {
        if (!isAutoSyncEnabled) return false
        for (syncPair in FolderPair.getAll()) {
            if (!syncPair.isEnabled) {
                continue
            }
            if (!syncPair.effectiveAutosyncEnabled()) {
                continue
            }
            if (!isBatteryConditionSatisfied(syncPair)) {
                continue
            }
            if (isNetworkConditionSatisfied(false, syncPair)) {
                return true
            }
        }
        return false
    }

    /**
     * Is automatic synchronization enabled
     */
    var isAutoSyncEnabled: Boolean
        // Defaults to off when the preference has never been written.
        get() = AppContext.preferences.getBoolean("PREF_AUTOSYNC_ENABLED", false)
        set(state) = AppContext.preferences.edit().putBoolean("PREF_AUTOSYNC_ENABLED", state).apply()

    /**
     * Checks if there is an active (enabled) sync pair
     */
    fun hasActiveFolderPair(): Boolean {
        if (!isAutoSyncEnabled) {
            return false
        }
        for (syncPair in FolderPair.getAll()) {
            if (syncPair.isEnabled && syncPair.effectiveAutosyncEnabled()) {
                return true
            }
        }
        return false
    }

    /**
     * Like isFolderPairReady(), but a missing active network counts as satisfied
     */
    fun isFolderPairPending(folderPair: FolderPair): Boolean {
        if (!folderPair.isEnabled) {
            return false
        }
        if (!folderPair.effectiveAutosyncEnabled()) {
            return false
        }
        if (!isBatteryConditionSatisfied(folderPair)) {
            return false
        }
        return isNetworkConditionSatisfied(true, folderPair)
    }

    fun hasInstantUploadFolderPair(): Boolean {
        for (syncPair in FolderPair.getAll()) {
            if (!syncPair.isEnabled) {
                continue
            }
            if (!syncPair.effectiveAutosyncEnabled()) {
                continue
            }
            // Returns true for an eligible pair with instant upload enabled.
            if (syncPair.effectiveInstantUploadEnabled()) {
                return true
            }
        }
        return false
    }

    fun isChargingRequired(): Boolean {
        val prefs = AppContext.preferences
        val chargingOnly = prefs.getBoolean("PREF_AUTOSYNC_CHARGING_ONLY", false)
        val minBattery = prefs.getLong("PREF_AUTOSYNC_BATTERY_MIN", 50)
        // The default minimum of 50 means charging counts as required unless the stored minimum is
        // 0 or below.
        return chargingOnly || minBattery > 0
    }

    /** Checks whether a sync should be retried now
     */
    fun isSyncScheduledNow(): Boolean {
        val settings = SyncSettings.instance
        val state = SyncState.instance

        // Statuses 0 and 3 never trigger a retry; any other last full sync status may.
        if (state.lastFullSyncStatus == 0 ||
            state.lastFullSyncStatus == 3) {
            return false
        }
        // Additional checks (a custom schedule has a negative interval and keeps its retries)
        if (settings.autosyncInterval >= 0 && settings.errorWaitBeforeRetry >= settings.autosyncInterval) {
            return false
        }

        // lastSyncCount must lie between 1 and errorMaxRetries inclusive; e.g. with 3 retries,
        // counts 1 through 3 qualify.
        if ((state.lastSyncCount < 1) || (state.lastSyncCount > settings.errorMaxRetries)) {
            return false  // enough retried already
        }

        // Normal retry mode
        if (state.syncMode == SyncMode.NORMAL_SYNC) {
            if (!settings.canRetryOnError) {
                return false
            }
        }

        // Manual sync
        else if (state.syncMode == SyncMode.MANUAL_SYNC) {
            // Check for the retry-always value
            if (!settings.isRetryAlways) {
                return false
            }
        }

        else {
            return false
        }

        return true
    }

    /**
     * Returns true if any Wi-Fi SSID restriction is configured
     */
    fun hasSsidRestrictions(): Boolean {
        // SSID restrictions are reported only from Android O_MR1 up; older versions always return
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            // Check Wi-Fi Allowlist and Denylist at global level
            val settings = SyncSettings.instance
            if (isAutoSyncEnabled && (settings.wifiAllowlist.isNotEmpty() ||
                        settings.wifiDenylist.isNotEmpty())) {
                return true
            }

            // Check Wi-Fi Allowlists at cloud account level
            for (acct in CloudAccount.getAll()) {
                if (acct.wifiAllowlist.isNotEmpty()) {
                    return true
                }
            }

            // Check Wi-Fi Allowlists at folder pair level
            for (pair in FolderPair.getAll()) {
                if (!pair.isEnabled || !pair.effectiveAutosyncEnabled()) {
                    continue
                }
                if (pair.effectiveWifiAllowlist().isNotEmpty()) {
                    return true
                }
            }
        }

        return false
    }
}
