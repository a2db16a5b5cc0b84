/*
 * Builds and posts the app's notifications on two channels: a minimum-importance one for the
 * monitoring service's ongoing foreground notification, and a default-importance status channel
 * for sync errors, changes and prompts. Every path that posts first calls update so the channels
 * exist on Android 8+. It then posts only while the user allows notifications, and logs a
 * SecurityException instead of throwing it. Tapping a notification opens the app's launch screen
 * or a given activity, and auto-cancel removes the notification.
 */
package app.compat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.cylenex.autosync.R

/**
 * The app's notifications: the monitoring service's (200), sync errors (201), changes (202) and
 * prompts shown by id (213 monitoring, 214 Wi-Fi name permission).
 */
object AnalyticsTracker {
    /**
     * Exposes the object itself so Java callers can reach it as a field.
     */
    @JvmField val instance = this
    private const val CHANNEL_STATUS = "status"
    private const val CHANNEL_MONITORING = "monitoring"

    /**
     * Read on each use, so AppContext.init must have run before any method here is called.
     */
    private val context: Context get() = AppContext.get()

    @JvmStatic fun areNotificationsEnabled() = NotificationManagerCompat.from(context).areNotificationsEnabled()
    /**
     * Both aliases give the app-wide answer, not a per-channel one.
     */
    @JvmStatic fun isEnabled() = areNotificationsEnabled()
    @JvmStatic fun isAvailable() = areNotificationsEnabled()

    /** Creates the notification channels (Android 8+). */
    @JvmStatic
    fun update() {
        // Below Android 8 there are no channels, and the channel ids given to the builders are
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists keeps the user's settings for it, so calling
        // update before every notification is harmless.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_STATUS, context.getString(R.string.notification_channel_status), NotificationManager.IMPORTANCE_DEFAULT))
        manager.createNotificationChannel(NotificationChannel(CHANNEL_MONITORING, context.getString(R.string.notification_channel_monitoring), NotificationManager.IMPORTANCE_MIN))
    }

    /** The foreground notification of the monitoring service. */
    @JvmStatic
    fun createNotification(): Notification {
        // Called here as well because this notification does not go through notify.
        update()
        return builder(CHANNEL_MONITORING, context.getString(R.string.notification_monitoring_title), null, launchIntent())
            .setOngoing(true).setPriority(NotificationCompat.PRIORITY_MIN).build()
    }

    /**
     * Posting again with the same id replaces the earlier notification.
     */
    @JvmStatic
    fun showNotification(id: Int, title: String, text: String, activityClass: Class<*>) =
        notify(id, builder(CHANNEL_STATUS, title, text, Intent(context, activityClass)))

    @JvmStatic fun cancelNotification(id: Int) = NotificationManagerCompat.from(context).cancel(id)

    /** A prompt is dealt with once what it asks for is running (213: the monitoring service). */
    fun trackEvent(id: Int) = cancelNotification(id)

    /**
     * The fixed id means repeated error reports replace one notification rather than stacking.
     */
    @JvmStatic
    fun notifySyncErrors() = notify(201, builder(CHANNEL_STATUS, context.getString(R.string.notification_sync_errors_title),
        context.getString(R.string.notification_open_history), launchIntent()))

    @JvmStatic
    fun notifyChanges() = notify(202, builder(CHANNEL_STATUS, context.getString(R.string.notification_changes_title),
        context.getString(R.string.notification_open_history), launchIntent()))

    /**
     * Falls back to an empty Intent when the package has no launcher entry.
     */
    private fun launchIntent() = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()

    /**
     * Every PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so a later notification
     * whose intent matches an earlier one updates and shares that PendingIntent.
     */
    private fun builder(channel: String, title: String, text: String?, intent: Intent) =
        NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_sync_now)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

    private fun notify(id: Int, builder: NotificationCompat.Builder) {
        update()
        // When the user has turned notifications off, the notification is dropped without a log.
        if (areNotificationsEnabled()) {
            try {
                NotificationManagerCompat.from(context).notify(id, builder.build())
            } catch (e: SecurityException) {
                Logger2.warn("Notification {} not shown: {}", id, e.message)
            }
        }
    }
}

typealias NotificationHelper = AnalyticsTracker
