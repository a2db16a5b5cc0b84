/*
 * Opens the settings hub and each section under Robolectric. It checks that choices made there
 * reach SyncSettings, the theme, the backup file, the passcode, the app lock and the support mail.
 * A section is opened by starting SettingsSectionActivity with the fragment's class name as an
 * extra and reading the fragment from settings_container. List choices go through pick, which
 * honours the change listener as the list dialog does. Intents started by one screen are taken
 * from the shadow application's queue and used to build the next screen.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.compat.ActivityMonitor
import app.compat.SettingsBackupRestoreFragment
import app.compat.SettingsDisplayFragment
import com.cylenex.autosync.R
import com.cylenex.autosync.applock.AppLockActivity
import com.cylenex.autosync.sync.SyncSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * A getter, so every use asks SyncSettings for its current instance.
     */
    private val settings get() = SyncSettings.getInstance()

    private fun section(cls: Class<*>) = Intent(app, SettingsSectionActivity::class.java)
        .putExtra(SettingsSectionActivity.fragmentClassExtraName, cls.name)

    /**
     * The cast is unchecked, so a wrong type argument fails only where the result is used as that
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : PreferenceFragmentCompat> open(intent: Intent): T =
        Robolectric.buildActivity(SettingsSectionActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentById(R.id.settings_container) as T

    /** Chooses a list entry the way the list dialog does. */
    private fun ListPreference.pick(v: String) { if (callChangeListener(v)) value = v }

    @Test
    fun hubOpensEachSection() {
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = hub.supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment
        // Each key is clicked on the hub, and the activity it starts is opened to see which
        // fragment it shows.
        mapOf("PREF_SYNC" to SettingsSyncFragment::class.java, "PREF_DISPLAY" to SettingsDisplayFragment::class.java,
            "PREF_SECURITY" to SettingsSecurityFragment::class.java, "PREF_BACKUP_RESTORE" to SettingsBackupRestoreFragment::class.java,
            "PREF_SUPPORT" to SettingsSupportFragment::class.java).forEach { (key, cls) ->
            fragment.findPreference<Preference>(key)!!.performClick()
            // The key is the assertion's message, so a failure names the section.
            assertTrue(key, cls.isInstance(open<PreferenceFragmentCompat>(shadowOf(app).nextStartedActivity)))
        }
    }

    @Test
    fun syncSectionSetsWhatTheSchedulerReads() {
        val f = open<SettingsSyncFragment>(section(SettingsSyncFragment::class.java))
        // 7200000 ms is two hours.
        f.findPreference<ListPreference>("PREF_AUTOSYNC_INTERVAL")!!.pick("7200000")
        assertEquals(7200000L, settings.autosyncInterval)
        // "no limit" is not for the free edition: refused, the old limit stays
        f.findPreference<ListPreference>("PREF_UPLOAD_MAX_FILE_SIZE")!!.pick("-1")
        // 10485760 bytes is 10 × 1024 × 1024, the limit that stays when -1 is refused.
        assertEquals(10485760L, settings.uploadMaxFileSize)
    }

    @Test
    fun displaySectionSwitchesTheme() {
        val f = open<SettingsDisplayFragment>(section(SettingsDisplayFragment::class.java))
        // The theme setting and the app-wide night mode both change from this one choice.
        f.findPreference<ListPreference>("PREF_UI_THEME")!!.pick("dark")
        assertEquals(SyncSettings.Theme.DARK_THEME, settings.theme)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun backupAndRestoreBringBackAChangedSetting() {
        prefs.edit().putLong("PREF_AUTOSYNC_INTERVAL", 7200000L).putBoolean("PREF_AUTOSYNC_ENABLED", true).commit()
        val activity = Robolectric.buildActivity(SettingsSectionActivity::class.java, section(SettingsBackupRestoreFragment::class.java)).setup().get()
        val f = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        val file = File(app.cacheDir, "settings.backup")
        // Each action starts a file picker; answering both with the same file URI points the
        // backup and the restore at one file.
        fun pickFile(key: String) {
            f.findPreference<Preference>(key)!!.performClick()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        pickFile("PREF_BACKUP_SETTINGS")
        assertFalse(file.readText().contains("PREF_AUTOSYNC_INTERVAL")) // kept in the encoded form
        // The interval is changed after the backup, so the restore is seen bringing back 7200000.
        prefs.edit().putLong("PREF_AUTOSYNC_INTERVAL", 900000L).commit()
        pickFile("PREF_RESTORE_SETTINGS")
        assertEquals(7200000L, settings.autosyncInterval)
        assertFalse(prefs.getBoolean("PREF_AUTOSYNC_ENABLED", true))
    }

    @Test
    fun passcodeCheck() {
        settings.setSettingsPasscode("1234")
        val stored = prefs.getString("PREF_SETTINGS_PASSCODE", null)!!
        assertTrue(stored.startsWith("SHA1:") && !stored.contains("1234"))
        assertTrue(settings.checkPasscode("1234"))
        assertFalse(settings.checkPasscode("1243"))
        // an unsalted hash from older versions still opens
        val legacy = MessageDigest.getInstance("SHA-1").digest("5678".toByteArray()).joinToString("") { "%02X".format(it) }
        prefs.edit().putString("PREF_SETTINGS_PASSCODE", legacy).commit()
        assertTrue(settings.checkPasscode("5678"))
        assertFalse(settings.checkPasscode("1234"))
        // Once protection is off, no passcode is accepted, even the stored one.
        settings.setProtectSettings(false)
        assertFalse(settings.checkPasscode("5678"))
    }

    @Test
    fun appLockShowsOnReopenRefusesWrongPinAndOpensOnTheRightOne() {
        val security = Robolectric.buildActivity(SettingsSectionActivity::class.java, section(SettingsSecurityFragment::class.java)).setup()
        val f = security.get().supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        // Clicking the switch turns protection on before the passcode is given through its change
        // listener, as its dialog would give it.
        f.findPreference<Preference>("PREF_PROTECT_SETTINGS")!!.performClick()
        f.findPreference<EditTextPreference>("PREF_SETTINGS_PASSCODE")!!.callChangeListener("1234")
        assertTrue(settings.isSettingsProtected)
        // With the timeout at 0, the lock is due on the first return to the app.
        f.findPreference<ListPreference>("PREF_SETTINGS_PASSCODE_TIMEOUT")!!.pick("0")
        // leave the app (Home), then return to it
        security.pause().stop().restart().resume()
        // Returning to the screen starts AppLockActivity, read from the application's queue.
        val lockIntent = shadowOf(app).nextStartedActivity
        assertEquals(AppLockActivity::class.java.name, lockIntent.component!!.className)
        val lock = Robolectric.buildActivity(AppLockActivity::class.java, lockIntent).setup().get()
        val pin = lock.findViewById<EditText>(R.id.pinCode)!!
        val error = lock.findViewById<TextView>(R.id.pinCodeErrorMessage)!!
        // A wrong PIN shows the error and keeps the lock open.
        pin.setText("9999")
        lock.findViewById<Button>(R.id.confirmButton)!!.performClick()
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.message_wrong_pin), error.text.toString())
        assertFalse(lock.isFinishing)
        pin.setText("1234")
        // The right PIN finishes the lock without a button click, so the check runs as the text
        // changes.
        assertTrue(lock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
        // The app-wide lock flag is cleared once the PIN is accepted.
        assertFalse(ActivityMonitor.isAppLocked)
    }

    @Test
    fun supportSendsEmail() {
        // show starts the support section from the hub activity; its intent is then taken from the
        // queue.
        SettingsSupportFragment.show(Robolectric.buildActivity(SettingsActivity::class.java).setup().get())
        val f = open<SettingsSupportFragment>(shadowOf(app).nextStartedActivity)
        f.findPreference<Preference>("PREF_LOGFILE_ENABLED")!!.performClick()
        assertTrue(settings.isLogfileEnabled)
        f.findPreference<Preference>("PREF_CONTACT_SUPPORT")!!.performClick()
        val form = Robolectric.buildActivity(ContactSupportActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        form.findViewById<Button>(R.id.sendButton)!!.performClick()
        // With an empty subject, the send button starts nothing.
        assertNull(shadowOf(app).nextStartedActivity) // the subject is required
        form.findViewById<EditText>(R.id.subjectText)!!.setText("Sync stops")
        form.findViewById<EditText>(R.id.questionText)!!.setText("Why?")
        form.findViewById<Button>(R.id.sendButton)!!.performClick()
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mailto URI carries the support address and the percent-encoded subject, with its
        // space written as %20.
        assertTrue(mail.dataString!!.startsWith("mailto:" + app.getString(R.string.support_email) + "?subject=Sync%20stops"))
    }
}
