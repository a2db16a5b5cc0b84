package com.cylenex.autosync.settings

import android.os.Bundle
import androidx.preference.Preference
import com.cylenex.autosync.R
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import app.compat.InjectAnnotation

/** The rest of the settings list next to CoreSettingsFragment: version, rating, EULA, privacy policy. */
class MoreSettingsFragment : SettingsBaseFragment() {
    @InjectAnnotation
    lateinit var systemInfo: SystemInfo

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.more_settings)
        val screen = preferenceScreen
        screen.findPreference<Preference>("PREF_VERSION")!!.apply {
            title = systemInfo.getAppName()
            summary = getString(R.string.label_version, systemInfo.getVersionLabel())
        }
        screen.findPreference<Preference>("PREF_RATE_APP")!!.setOnPreferenceClickListener {
            Utils.rateApp(activity)
            true
        }
        screen.findPreference<Preference>("PREF_EULA")!!.setOnPreferenceClickListener {
            Utils.openUrl(activity, getString(R.string.eula_url))
        }
        screen.findPreference<Preference>("PREF_PRIVACY_POLICY")!!.setOnPreferenceClickListener {
            Utils.openUrl(activity, getString(R.string.privacy_policy_url))
        }
    }
}
