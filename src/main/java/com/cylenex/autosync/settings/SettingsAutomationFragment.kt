/*
 * Drives the automation settings screen. It binds three preferences from the automation XML,
 * creates a random secret on the first visit and ties the enable switch to the license state.
 * While the fragment is resumed it listens to shared preference changes. Each change refreshes the
 * secret summary. When automation has just been switched on, the fragment leaves it on for a
 * purchased feature, turns it off with an upgrade prompt after an expired trial, or offers to
 * start a trial. In each forced-off path, both the visible switch and the stored flag are written
 * so they stay in step.
 */
package com.cylenex.autosync.settings

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.Utils
import java.security.SecureRandom
import java.util.Random
import app.compat.AlertDialogBuilder
import app.compat.InjectAnnotation
import app.compat.StringTemplate
import app.compat.SyncManager

class SettingsAutomationFragment : SettingsBaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Filled by the base class in onAttach, which runs before onCreatePreferences reads it.
     */
    @InjectAnnotation
    lateinit var settings: SyncSettings

    private lateinit var prefEnabled: SwitchPreferenceCompat
    private lateinit var prefSecretCode: Preference
    private lateinit var prefAvailActions: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_automation)

        val preferenceScreen = preferenceScreen
        // The !! and the cast make a missing key, or a key of another preference type in
        // settings_automation, fail as soon as the screen is built.
        prefEnabled = preferenceScreen.findPreference<Preference>("PREF_AUTOMATION_ENABLED")!! as SwitchPreferenceCompat
        prefEnabled.summary = StringTemplate.from(this, R.string.automation_enabled_summary).put("app_name", getString(R.string.app_name)).format().toString()

        prefSecretCode = preferenceScreen.findPreference<Preference>("PREF_AUTOMATION_SECRET")!!
        prefSecretCode.setOnPreferenceClickListener {
            // Editing is delegated to a shared helper that receives this preference, the injected
            // store and the same key the XML declares.
            Utils.doEditTextPreference(requireContext(), prefSecretCode, prefs, "PREF_AUTOMATION_SECRET")
            true
        }

        prefAvailActions = preferenceScreen.findPreference<Preference>("PREF_AUTOMATION_ACTIONS")!!
        prefAvailActions.setOnPreferenceClickListener {
            val uri = getString(R.string.automation_guide_url)
            Utils.openUrl(activity, uri)
            true
        }

        // A secret is generated only when none is stored, so the code stays the same across visits
        // until it is edited.
        if (settings.automationSecret == null) {
            settings.automationSecret = generateSecretCode()
        }

        // Without the Automation feature, both the switch and the stored flag are forced off each
        // time the screen is built. The change listener is not registered yet, so this write does
        // not open the trial dialog.
        if (!SyncManager.license.isFeatureAvailable("Automation")) {
            prefEnabled.isChecked = false
            settings.isAutomationEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()

        // The listener is active only between onResume and onPause, so callbacks never run against
        // a paused screen. The summary is refreshed here because the secret may have changed while
        // the screen was away.
        prefs.registerOnSharedPreferenceChangeListener(this)
        updateSecretCodeSummary()
    }

    override fun onPause() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        updateSecretCodeSummary()

        // Only a switch to on needs a license decision; turning automation off, or changing any
        // other key, just refreshes the summary.
        if (key == "PREF_AUTOMATION_ENABLED" && settings.isAutomationEnabled) {
            val ue = SyncManager.license
            // A purchased feature keeps automation on with no dialog.
            if (ue.isFeaturePurchased("Automation")) return

            // An expired trial reverts both the switch and the stored flag before the upgrade
            // prompt appears, so cancelling leaves automation off.
            if (ue.isTrialExpired("Automation")) {
                prefEnabled.isChecked = false
                settings.isAutomationEnabled = false
                AlertDialogBuilder(ctx)
                    .setMessage(R.string.automation_upgrade_message)
                    .setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.label_upgrade_now) { _, _ -> SyncManager.license.upgrader().startUpgrade(activity) }
                    .show()
                return
            }

            // On the first enable, trialDays() both picks the plural form and fills it. For
            // example, 7 selects the "other" form and shows 7. Cancel reverts to off, and OK
            // records the current time as the trial start. A started, unexpired trial falls
            // through and automation stays on.
            if (!ue.isTrialStarted("Automation")) {
                AlertDialogBuilder(ctx)
                    .setMessage(resources.getQuantityString(R.plurals.automation_trial_message, ue.trialDays(), ue.trialDays()))
                    .setNegativeButton(R.string.label_cancel) { _, _ ->
                        prefEnabled.isChecked = false
                        settings.isAutomationEnabled = false
                    }
                    .setPositiveButton(R.string.label_ok) { _, _ ->
                        SyncManager.license.setTrialStartTime("Automation", System.currentTimeMillis())
                    }
                    .show()
                return
            }
        }
    }

    private fun updateSecretCodeSummary() {
        // The secret can be edited only while automation is enabled, and the summary always shows
        // the stored value.
        prefSecretCode.isEnabled = settings.isAutomationEnabled
        prefSecretCode.summary = (
            StringTemplate.from(this, R.string.automation_secret_summary)
                .put("secret", settings.automationSecret)
                .format()
                .toString()
        )
    }

    /**
     * Builds an 8-character code, since the range 0..7 is inclusive. Each character is drawn
     * independently with SecureRandom from a 22-character alphabet, which gives 22^8, about
     * 5.5e10, possible codes.
     */
    private fun generateSecretCode(): String {
        val chars = "abcdefhkmnpqtvx2346789".toCharArray()
        val sb = StringBuilder(6)
        val random: Random = SecureRandom()
        for (i in 0..7) {
            val c = chars[random.nextInt(chars.size)]
            sb.append(c)
        }
        return sb.toString()
    }
}
