/*
 * Obtains storage access for an activity. On Android 11 (R) and later, access means All Files
 * Access, which is checked with Environment.isExternalStorageManager and requested through its
 * settings screen; earlier versions request the runtime permissions listed in the permissionsNames
 * string array, using request code 501. The flow runs showPermissionDialog, then
 * requestStoragePermissions, then the activity's forwarded onRequestPermissionsResult, and a grant
 * is announced by posting StoragePermissionGrantedEvent on the default EventBus. The
 * permanentlyDenied flag sits in the companion, so it is shared by every instance for the life of
 * the process.
 */
package com.cylenex.autosync.app

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.R
import com.cylenex.autosync.util.Utils
import androidx.core.content.ContextCompat
import app.compat.AppContext
import app.compat.Logger2
import org.greenrobot.eventbus.EventBus
import app.compat.StyledDialog

class PermissionRequestDelegate(private val activity: Activity) {

    /**
     * Has no fields; subscribers react to the event type alone.
     */
    class StoragePermissionGrantedEvent

    companion object StoragePermissionChecks {

        /**
         * Returns the listed permissions that are not granted, and an empty array when all of them
         * are granted.
         */
        private fun findMissingPermissions(): Array<String> {
            val context = AppContext.context
            return context.resources.getStringArray(R.array.permissionsNames).filter {
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, it)
            }.toTypedArray()
        }

        fun hasStoragePermissions(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11 and above: All Files Access is checked instead of the permission list
                return Environment.isExternalStorageManager()
            }
            return findMissingPermissions().isEmpty()
        }

        /**
         * Set once any denied permission has no rationale. It is never cleared, so later requests
         * go straight to app settings.
         */
        private var permanentlyDenied = false

        /**
         * Turns false again once access is granted, for example in app settings, even though the
         * flag itself stays set.
         */
        fun isPermissionPermanentlyDenied() = permanentlyDenied && !hasStoragePermissions()
    }

    private fun requestStoragePermissions() {
        // Before Android 6 there is nothing to request at run time, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) return

            try {
                // The package URI opens the All Files Access page for this app. If no activity
                // handles the intent, the failure is logged and reported to Crashlytics. No event
                // is posted on this path; the grant can only be seen later through
                // hasStoragePermissions.
                val uri = Uri.parse("package:" + activity.packageName)
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
                activity.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                Logger2.error("Can't request All Files Access permission", e)
                Firebase.crashlytics.recordException(e)
            }
        } else {
            val permissions = findMissingPermissions()
            // Checked in order: nothing missing posts the event, an earlier permanent denial goes
            // to settings without a prompt, and otherwise the system prompt is shown with code
            // 501, which onRequestPermissionsResult matches.
            when {
                permissions.isEmpty() -> EventBus.getDefault().post(StoragePermissionGrantedEvent())
                permanentlyDenied -> Utils.openAppSettings()
                else ->
                    activity.requestPermissions(permissions, 501)
            }
        }
    }

    /**
     * The owning activity must forward its own permission callback here.
     */
    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        if (requestCode == 501) {
            // This rechecks the actual permission state rather than trusting grantResults.
            if (hasStoragePermissions()) {                    // all required permissions granted
                EventBus.getDefault().post(StoragePermissionGrantedEvent())

            } else {
                // Permission denied!
                permissions.forEachIndexed { i, p ->
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // grantResults is indexed in parallel with permissions. A denial with no
                        // rationale means the user chose not to be asked again.
                        if (!activity.shouldShowRequestPermissionRationale(p)) {
                            // permission is denied forever
                            permanentlyDenied = true
                        }
                    }
                }
                // The flag may have been set by this result or by an earlier one.
                if (permanentlyDenied) {
                    Utils.openAppSettings()
                }
            }

        }
    }

    fun showRequestDialog() = showPermissionDialog()

    /**
     * Returns null when access is already granted, and otherwise the dialog that is now showing.
     */
    fun showPermissionDialog(): Dialog? {
        if (hasStoragePermissions()) {
            // all permissions already granted. Nothing to do.
            return null
        }

        val dialog = StyledDialog(activity)
        dialog.setTitleRes(R.string.storage_permission_title)
        dialog.setPositiveButtonRes(R.string.storage_permission_confirm) {
            requestStoragePermissions()
            dialog.dismiss()
        }
        // Declining closes the calling activity as well as the dialog.
        dialog.setNegativeButtonRes(R.string.label_cancel) {
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()

        return dialog
    }


}
