/*
 * Builds the top-level settings screen from R.xml.core_settings. Each section entry opens
 * SettingsSectionActivity with a title and a fragment class name as extras. Entries for battery
 * optimization, SD card access and notification channels are wired or removed depending on SDK
 * level, ChromeOS and available storage roots. onResume refreshes the notifications summary, so it
 * updates after returning from system settings.
 */
package com.cylenex.autosync.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.preference.Preference
import com.cylenex.autosync.R
import com.cylenex.autosync.util.DozeHelper
import com.cylenex.autosync.util.SystemInfo
import app.compat.AnalyticsTracker
import app.compat.ExternalStorage
import app.compat.InjectAnnotation
import app.compat.Logger2
import app.compat.SettingsBackupRestoreFragment
import app.compat.SettingsDisplayFragment

class CoreSettingsFragment : SettingsBaseFragment() {

    /**
     * Must be injected before onCreatePreferences, which reads isChromeOs.
     */
    @InjectAnnotation
    protected lateinit var systemInfo: SystemInfo

    /**
     * The key must exist in the XML or the non-null assertion throws. The class is passed by name
     * as a String extra. Returning true marks the click as handled.
     */
    private fun bindSectionPreference(key: String, title: String, fragmentClass: Class<*>) {
        val pref: Preference = preferenceScreen.findPreference(key)!!
        pref.setOnPreferenceClickListener {
            val intent = Intent(getActivityOrThrow(), SettingsSectionActivity::class.java)
            intent.putExtra(SettingsSectionActivity.titleExtraName, title)
            intent.putExtra(SettingsSectionActivity.fragmentClassExtraName, fragmentClass.name)
            startActivity(intent)
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Only on O and later, where PREF_NOTIFICATIONS is kept. The summary shows the disabled
        // message when AnalyticsTracker.isAvailable() is false and is cleared otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelsPref: Preference = preferenceScreen.findPreference("PREF_NOTIFICATIONS")!!
            channelsPref.setSummary(if (!AnalyticsTracker.isAvailable()) getString(R.string.message_notifications_disabled) else null)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.core_settings)

        val screen = preferenceScreen
        val ctx = requireContext()
        // Tints icons before any section is wired or removed.
        SettingsFragment.tintIcons(ctx, preferenceScreen)

        bindSectionPreference(
            "PREF_SYNC",
            getString(R.string.title_sync),
            SettingsSyncFragment::class.java
        )

        bindSectionPreference(
            "PREF_DISPLAY",
            getString(R.string.title_display),
            SettingsDisplayFragment::class.java
        )

        bindSectionPreference(
            "PREF_SECURITY",
            getString(R.string.title_security),
            SettingsSecurityFragment::class.java
        )

        bindSectionPreference(
            "PREF_AUTOMATION",
            getString(R.string.label_automation),
            SettingsAutomationFragment::class.java
        )

        bindSectionPreference(
            "PREF_BACKUP_RESTORE",
            getString(R.string.title_backup_restore_settings),
            SettingsBackupRestoreFragment::class.java
        )

        bindSectionPreference(
            "PREF_SUPPORT",
            getString(R.string.title_support),
            SettingsSupportFragment::class.java
        )

        // The battery entry survives only on M+ outside ChromeOS; the nullable lookup tolerates
        // its absence, and in every other case it is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !systemInfo.isChromeOs) {
            val disableBatteryPref: Preference? = screen.findPreference("PREF_DISABLE_BATTERY_OPTIMIZATION")
            disableBatteryPref?.setOnPreferenceClickListener {
                DozeHelper.showBatteryOptimizationDialog(getActivityOrThrow())
                true
            }
        } else {
            screen.removePreferenceRecursively("PREF_DISABLE_BATTERY_OPTIMIZATION")
        }

        // Asserted non-null, so the XML must declare this key; the entry is dropped when
        // getStorageRoots() returns no roots.
        val sdCardAccessPref: Preference = screen.findPreference("PREF_SD_CARD_ACCESS")!!
        if (ExternalStorage.getStorageRoots().isEmpty()) {
            screen.removePreference(sdCardAccessPref)
        } else {
            sdCardAccessPref.setOnPreferenceClickListener {
                val intent = Intent(getActivityOrThrow(), SdCardAccessActivity::class.java)
                startActivity(intent)
                true
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationsPref: Preference = screen.findPreference("PREF_NOTIFICATIONS")!!
            notificationsPref.setOnPreferenceClickListener {
                // These strings are the values of Settings.ACTION_APP_NOTIFICATION_SETTINGS and
                // Settings.EXTRA_APP_PACKAGE. If no activity handles them, the error is logged and
                // the click still counts as handled.
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("android.provider.extra.APP_PACKAGE", ctx.packageName)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger2.logErrorWithException("Cannot open {}", "android.settings.APP_NOTIFICATION_SETTINGS", e)
                }
                true
            }
        } else {
            screen.removePreferenceRecursively("PREF_NOTIFICATIONS")
        }
    }
}
