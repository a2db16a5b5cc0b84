package com.cylenex.autosync.settings

import android.os.Bundle
import android.text.InputType
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.SystemInfo
import app.compat.InjectAnnotation

/** App lock: protection switch, PIN (stored only as a salted hash), biometrics, lock timeout. */
class SettingsSecurityFragment : SettingsBaseFragment() {
    @InjectAnnotation
    lateinit var settings: SyncSettings
    @InjectAnnotation
    lateinit var systemInfo: SystemInfo

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.security_settings)
        val screen = preferenceScreen
        // Turning protection off also drops the PIN.
        screen.findPreference<Preference>("PREF_PROTECT_SETTINGS")!!.setOnPreferenceChangeListener { _, value ->
            settings.setProtectSettings(value as Boolean)
            // Returning true lets the switch save its new state as well.
            true
        }
        // The PIN preference keeps no text of its own: the clear PIN goes straight to setSettingsPasscode.
        screen.findPreference<EditTextPreference>("PREF_SETTINGS_PASSCODE")!!.apply {
            // Digits only, shown masked while typed.
            setOnBindEditTextListener { it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD }
            setOnPreferenceChangeListener { _, value ->
                settings.setSettingsPasscode((value as String).trim().ifEmpty { null })
                // Returning false keeps the typed PIN out of the preference's own store; a blank
                // or spaces-only entry becomes null, which clears the PIN.
                false
            }
        }
        // Without biometric support the switch is removed, so it can never be turned on.
        if (!settings.isBiometricSupported) {
            screen.removePreferenceRecursively("PREF_FINGERPRINT_UNLOCK")
        }
    }
}
