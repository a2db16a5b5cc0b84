/*
 * Shows each prompt on a bare AppCompatActivity, presses the dialog's positive button and checks
 * what the platform is asked for: the all-files-access settings screen for this package, or the
 * POST_NOTIFICATIONS runtime permission. A second notification prompt must return null, so the
 * helper shows it only once.
 */
package com.cylenex.autosync.background

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.compat.NotificationPermissionHelper
import com.cylenex.autosync.R
import com.cylenex.autosync.app.PermissionRequestDelegate
import com.cylenex.autosync.background.Fixtures.app
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Job 26: the storage (all-files) and notification prompts lead to the platform's grant. */
@RunWith(RobolectricTestRunner::class)
class PermissionPromptsTest {
    /**
     * A fresh activity for each test, since JUnit creates a new instance of the class for each
     * test method.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun storagePromptOpensAllFilesAccessForThisApp() {
        // the platform's part that Environment.isExternalStorageManager reads: shared storage, all-files access not granted
        ShadowEnvironment.addExternalDir("sdcard")
        // MODE_ERRORED means access is not granted, so the delegate has a dialog to show and
        // returns it.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val dialog = PermissionRequestDelegate(activity).showPermissionDialog()!!
        dialog.findViewById<Button>(R.id.dialogPositive)!!.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        // The package URI makes the settings screen open on this app's entry.
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun notificationPromptAsksOnceForThePermission() {
        // Notifications switched off is the state in which the helper offers its dialog.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val dialog = NotificationPermissionHelper.showNotificationPermissionDialog(activity, null)!!
        dialog.findViewById<Button>(R.id.dialogPositive)!!.performClick()
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // Null on the second call even though notifications are still off.
        assertNull(NotificationPermissionHelper.showNotificationPermissionDialog(activity, null))
    }
}
