/*
 * Handles the foreground location permission for one activity: it picks the permission for the
 * running Android version, shows a confirmation dialog and starts the system request through an
 * activity result launcher. Both launchers are registered in the constructor, so an instance has
 * to be created before the activity reaches the started state. The request result goes to
 * onPermissionResult, which sends the user to app settings when the permission is denied without a
 * rationale. The companion gives static checks built on the application context, for permission
 * state and for whether location is switched on system-wide.
 */
package com.cylenex.autosync.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import com.cylenex.autosync.R
import com.cylenex.autosync.util.Utils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import app.compat.AlertDialogBuilder
import app.compat.AppContext

class LocationPermissionState(private val activity: AppCompatActivity) {

    /**
     * Android 10 (Q) and later ask for fine location, earlier versions for coarse;
     * isLocationPermissionGranted makes the same choice, so the check and the request agree.
     */
    private val permission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Manifest.permission.ACCESS_FINE_LOCATION
    } else {
        Manifest.permission.ACCESS_COARSE_LOCATION
    }

    private val permissionLauncher = activity.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onPermissionResult(isGranted) }
    private val backgroundPermissionLauncher = activity.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onBackgroundPermissionResult(isGranted) }

    companion object LocationChecks {

        fun isBackgroundLocationGranted(): Boolean {
            // Before Q there is no separate background location permission, so it is reported as
            // granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return true
            } else {
                return PackageManager.PERMISSION_GRANTED ==
                        ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }

        }

        fun isLocationPermissionGranted(): Boolean {
            val location = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Manifest.permission.ACCESS_FINE_LOCATION
            } else {
                Manifest.permission.ACCESS_COARSE_LOCATION
            }
            return PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(AppContext.context, location)
        }

        fun isLocationEnabled(): Boolean {
            // This reads the system location switch, which is separate from whether the app holds
            // a location permission.
            val locMgr = AppContext.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return LocationManagerCompat.isLocationEnabled(locMgr)
        }

    }

    private fun onBackgroundPermissionResult(isGranted: Boolean) {

    }

    private fun onPermissionResult(isGranted: Boolean) {
        // Before Android 6 (M) permissions are granted at install time and there is no rationale
        // to query.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

        val rationale = activity.shouldShowRequestPermissionRationale(permission)
        // A denial with no rationale means the system will not show the prompt again, so app
        // settings is the only place left to grant it; a grant needs no action here.
        if (!isGranted && !rationale) {
            Utils.openAppSettings()
        }
    }

    /**
     * Returns false without showing anything when the permission is already held, and true once
     * the dialog is on screen.
     */
    fun showBackgroundLocationDialog(): Boolean {
        if (LocationChecks.isLocationPermissionGranted()) return false

        AlertDialogBuilder(activity)
            .setTitleRes(R.string.location_permission_title)
            .setMessage(activity.getString(R.string.location_permission_message))
            .setNegativeButtonRes(R.string.label_cancel, null)
            .setPositiveButtonRes(R.string.location_permission_confirm) { _, _ -> launchPermissionRequest() }
            .show()
        return true
    }

    /**
     * Public so callers can start the system request without the confirmation dialog.
     */
    fun launchPermissionRequest() {
        permissionLauncher.launch(permission)
    }

}
