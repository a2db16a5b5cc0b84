package app.compat

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.cylenex.autosync.R

/** Shown when the storage permission was denied for good: only the app's system settings can grant it now. */
object PermissionSettingsDialog {
    @JvmStatic
    fun show(activity: Activity, onDismiss: (View) -> Unit): Dialog {
        val dialog = AppDialog(activity)
        dialog.setMessage(R.string.message_permission_denied_settings)
        dialog.setPositiveButton(R.string.label_app_settings) {
            // The "package:" URI picks this app's details page.
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
            dialog.dismiss()
            // Called only from this button, after the dialog has closed. Other ways of dismissing
            // do not call it.
            onDismiss(it)
        }
        dialog.show()
        return dialog
    }
}
