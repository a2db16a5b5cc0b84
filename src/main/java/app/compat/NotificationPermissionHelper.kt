/*
 * Shows a one-time prompt that asks for the notification permission and returns it, or returns
 * null when the prompt is skipped.
 */
package app.compat

import android.Manifest
import android.app.Dialog
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cylenex.autosync.R

object NotificationPermissionHelper {

    fun showNotificationPermissionDialog(activity: AppCompatActivity, onClickListener: View.OnClickListener?): Dialog? {
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return null
        if (AnalyticsTracker.isEnabled()) return null

        val prefs = AppContext.preferences()
        if (prefs.getBoolean("NotificationPermissionRequested", false)) return null

        // The flag is saved before the dialog appears, so the prompt is not shown again even if
        // its button is never pressed.
        prefs.edit().putBoolean("NotificationPermissionRequested", true).apply()

        val dialog = PromptDialog(activity)
        dialog.setMessageRes(R.string.message_notification_permission)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.setButton(R.string.label_grant_permission) {
            // 401 is the request code that the activity's permission result callback receives.
            activity.requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                401
            )
            dialog.dismiss()
            onClickListener?.onClick(it)
        }
        dialog.show()
        return dialog
    }

}
