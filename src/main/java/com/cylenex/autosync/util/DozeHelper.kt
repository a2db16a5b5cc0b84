/*
 * Decides whether the app should treat the network as usable under the platform's power saving,
 * and leads the user to the screen where the app can be exempted. On API 23 and up, private checks
 * read app standby and device idle state from system services, and isNetworkAvailable combines
 * them with the connectivity state. The dialog builds an HTML message whose middle part and button
 * label depend on manufacturer and API level. Its positive button calls
 * openBatteryOptimizationSettings, which makes the same choice to pick the screen to open.
 */
package com.cylenex.autosync.util

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.PowerManager
import android.provider.Settings
import com.cylenex.autosync.R
import app.compat.AlertDialogBuilder
import app.compat.AppContext
import app.compat.HtmlHelper
import app.compat.Logger2
import app.compat.StringTemplate

object DozeHelper {

    /**
     * True when the platform has put this app into app standby; below API 23 that state does not
     * exist, so the result is false.
     */
    private fun isAppInactive(): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            val appContext = AppContext.getContext()
            val usm = appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            return usm.isAppInactive(appContext.packageName)
        }
        return false
    }

    /**
     * True while the whole device is in doze idle mode; false below API 23.
     */
    private fun isDeviceIdle(): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            val appContext = AppContext.getContext()
            val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isDeviceIdleMode
        }
        return false
    }

    /**
     * Standby alone restricts the app, but device idle restricts it only without a battery
     * optimization exemption; for example, an idle device with the app exempted gives false.
     */
    private fun isDozeRestricted(): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (isAppInactive()) {
                Logger2.info("App is in standby mode (doze inactive)")
                return true
            }
            if (isDeviceIdle() && !isIgnoringBatteryOptimizations2) {
                Logger2.info("Device is dozing, app is not exempted from doze")
                return true
            }
        }
        return false
    }

    /**
     * Below API 23 there are no battery optimizations, so the app counts as exempt and this
     * returns true.
     */
    val isIgnoringBatteryOptimizations2: Boolean get() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            val appContext = AppContext.getContext()
            val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            return powerManager.isIgnoringBatteryOptimizations(appContext.packageName)
        }
        return true
    }

    fun isIgnoringBatteryOptimizations() = isIgnoringBatteryOptimizations2

    /**
     * A connected or connecting active network still counts as unavailable while doze restrictions
     * apply; a null network info also gives false.
     */
    fun isNetworkAvailable(): Boolean {
        val appContext = AppContext.getContext()
        val connectionManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectionManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting && !isDozeRestricted()
    }

    /**
     * The message joins the start, one variant and the end string resources with paragraph tags.
     * The first matching case wins, and the manufacturer checks come before the API 31 check, so a
     * listed manufacturer on Android 12 or later gets its own text.
     */
    fun showBatteryOptimizationDialog(activity: Activity) {
        var message = activity.getString(R.string.battery_optimization_start)
        var positionButtonResId: Int
        when {
            "OnePlus".equals(SystemInfo.instance.manufacturer, ignoreCase = true) -> {
                message += "<p>" + activity.getString(R.string.battery_optimization_oneplus)
                positionButtonResId = R.string.label_app_settings
            }
            "Realme".equals(SystemInfo.instance.manufacturer, ignoreCase = true) -> {
                message += "<p>" + activity.getString(R.string.battery_optimization_realme)
                positionButtonResId = R.string.label_app_settings
            }
            "Xiaomi".equals(SystemInfo.instance.manufacturer, ignoreCase = true) ||
                "Redmi".equals(SystemInfo.instance.manufacturer, ignoreCase = true) -> {
                message += "<p>" + activity.getString(R.string.battery_optimization_xiaomi)
                positionButtonResId = R.string.label_app_settings
            }
            android.os.Build.VERSION.SDK_INT >= 31 -> {
                message += "<p>" + activity.getString(R.string.battery_optimization_android12)
                positionButtonResId = R.string.label_app_settings
            }
            else -> {
                message += "<p>" + activity.getString(R.string.battery_optimization_default)
                positionButtonResId = R.string.label_battery_settings
            }
        }
        message += "<p>" + activity.getString(R.string.battery_optimization_end)
        // The template is filled only after all parts are joined, so an app_name placeholder in
        // any part is replaced.
        message = StringTemplate.fromString(message)
            .put("app_name", activity.getString(R.string.app_label))
            .format()
            .toString()
        // The positive button's label names the screen that openBatteryOptimizationSettings opens
        // for the same case.
        AlertDialogBuilder(activity)
            .setTitle(R.string.battery_optimization_title)
            .setMessage(HtmlHelper.fromHtml(message, 0))
            .setNeutralButton(R.string.label_more_info) { di, which -> onInfoClicked(activity, di, which) }
            .setPositiveButton(positionButtonResId) { di, which -> onSettingsClicked(activity, di, which) }
            .show()
    }

    /**
     * The dialog and button arguments are unused; the click listener signature requires them.
     */
    private fun onSettingsClicked(activity: Activity, ignoredDi: DialogInterface, ignoredWhich: Int) {
        openBatteryOptimizationSettings(activity)
    }

    private fun onInfoClicked(activity: Activity, ignoredDi: DialogInterface, ignoredWhich: Int) {
        val url = activity.getString(R.string.battery_optimization_info_url)
        Utils.openUrl(activity, url)
    }

    /**
     * This must keep the same case split as showBatteryOptimizationDialog, or the button label and
     * the opened screen disagree. Below API 23 it returns without opening anything.
     */
    private fun openBatteryOptimizationSettings(activity: Activity) {
        val sdkInt = android.os.Build.VERSION.SDK_INT
        if (sdkInt < 23) { return }
        val systemInfo = SystemInfo.instance
        // These manufacturers and Android 12+ get the app settings screen instead
        if ("OnePlus".equals(systemInfo.manufacturer, ignoreCase = true) ||
            "Realme".equals(systemInfo.manufacturer, ignoreCase = true) ||
            "Xiaomi".equals(systemInfo.manufacturer, ignoreCase = true) ||
            "Redmi".equals(systemInfo.manufacturer, ignoreCase = true) ||
            sdkInt >= 31) {
            Utils.openAppSettings()
            return
        }
        // If no activity handles this settings action, only a log entry is written and no screen
        // opens.
        try {
            val intent = Intent()
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger2.error("Cannot launch ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS", e)
        }
    }
}
