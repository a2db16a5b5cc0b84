/*
 * Exposes the app's battery-optimization check under a utility name by passing the call straight
 * to DozeHelper.
 */
package com.cylenex.autosync.util

object BatteryOptimizationUtils {
    fun isIgnoringBatteryOptimizations() = DozeHelper.isIgnoringBatteryOptimizations()
}
