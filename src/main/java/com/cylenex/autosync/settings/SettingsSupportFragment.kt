/*
 * Builds the support settings screen from the support_settings XML and wires four of its
 * preferences: two open the user guide or the contact form, one switch turns file logging on or
 * off, and the version entry shows the app name and version from the injected SystemInfo. The
 * companion's show() opens this screen inside SettingsSectionActivity, so a caller never needs to
 * create the fragment itself. SystemInfo must be injected before onCreatePreferences runs, because
 * the version entry reads it there.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import app.compat.InjectAnnotation
import app.compat.Logger2

/** Help and support: user guide, contact form, log file and usage statistics switches, version. */
class SettingsSupportFragment : SettingsBaseFragment() {
    @InjectAnnotation
    lateinit var systemInfo: SystemInfo

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Each key looked up below must exist in this XML. The !! makes a missing key throw, and
        // the screen then fails to build.
        addPreferencesFromResource(R.xml.support_settings)
        val screen = preferenceScreen
        screen.findPreference<Preference>("PREF_USER_GUIDE")!!.setOnPreferenceClickListener {
            Utils.openUrl(activity, AppDialogs.getUserGuideUrl())
        }
        screen.findPreference<Preference>("PREF_CONTACT_SUPPORT")!!.setOnPreferenceClickListener {
            startActivity(Intent(activity, ContactSupportActivity::class.java))
            true
        }
        // Returning true accepts the new value, so the switch's state is saved as well. The value
        // arrives untyped, so only a Boolean true opens the log file; false or any other value
        // clears it.
        screen.findPreference<Preference>("PREF_LOGFILE_ENABLED")!!.setOnPreferenceChangeListener { _, on ->
            if (on == true) (requireContext().applicationContext as SyncApp).openLogFile() else Logger2.setLogFile(null, false)
            true
        }
        screen.findPreference<Preference>("PREF_VERSION")!!.apply {
            // The title shows the app name, and the summary fills the label_version template with
            // the version label.
            title = systemInfo.getAppName()
            summary = getString(R.string.label_version, systemInfo.getVersionLabel())
        }
    }

    companion object {
        /** Opens the support page as a settings section. */
        @JvmStatic
        fun show(activity: Activity) {
            // The two extras carry the section's title and this fragment's class name to
            // SettingsSectionActivity.
            activity.startActivity(Intent(activity, SettingsSectionActivity::class.java)
                .putExtra(SettingsSectionActivity.titleExtraName, activity.getString(R.string.title_support))
                .putExtra(SettingsSectionActivity.fragmentClassExtraName, SettingsSupportFragment::class.java.name))
        }
    }
}
