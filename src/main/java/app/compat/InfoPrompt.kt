package app.compat

import androidx.appcompat.app.AppCompatActivity

/** The one-time prompt of the main screen: asking for the notification permission (Android 13+). */
object InfoPrompt {
    /** True when a prompt was shown. */
    @JvmStatic
    fun showIfNeeded(activity: AppCompatActivity): Boolean =
        NotificationPermissionHelper.showNotificationPermissionDialog(activity, null) != null
}
