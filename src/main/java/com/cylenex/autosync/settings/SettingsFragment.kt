/*
 * Builds the root settings list from the settings XML and adapts it to the edition, the device and
 * the OS level. Each entry either gets a click listener or is removed from the tree. Section links
 * open SettingsSectionActivity with a title and a fragment class name. Other entries open
 * activities, system screens, web pages or dialogs. Icons are tinted with the theme's secondary
 * text color, and onResume refreshes the pro-version entry and the notification summary, whose
 * state can change while the screen is away.
 */
package com.cylenex.autosync.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.graphics.drawable.DrawableCompat
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.cylenex.autosync.R
import com.cylenex.autosync.ads.AdManager
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.util.DozeHelper
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import app.compat.AnalyticsTracker
import app.compat.AppRegistry
import app.compat.ExternalStorage
import app.compat.InjectAnnotation
import app.compat.Logger2
import app.compat.SettingsBackupRestoreFragment
import app.compat.SettingsDisplayFragment
import app.compat.StringTemplate

class SettingsFragment : SettingsBaseFragment() {
    /**
     * Set by the base class injection before onCreatePreferences uses it.
     */
    @InjectAnnotation
    protected lateinit var systemInfo: SystemInfo

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)

        val screen = preferenceScreen
        // No color is passed, so the theme color is resolved once and applied to every leaf icon
        // in the tree.
        tintIcons(requireContext(), screen)

        val prefAccounts = screen.findPreference<Preference>("PREF_ACCOUNTS")!!
        val isPaidEdition = AppRegistry.isPaidEdition()
        if (isPaidEdition) {
            prefAccounts.setTitle(R.string.label_accounts)
        } else {
            // In the free edition the title depends on the ultimate version, choosing between the
            // plural and singular cloud-account labels. Both receive cloud_name through the
            // template.
            val template = if (systemInfo.isUltimateVersion()) R.string.label_cloud_accounts else R.string.label_cloud_account
            prefAccounts.setTitle(StringTemplate.from(this, template)
                .put("cloud_name", getString(R.string.cloud_name))
                .format())
        }
        prefAccounts.setOnPreferenceClickListener {
            startActivity(Intent(activity, AccountListActivity::class.java))
            true
        }

        // addSectionLink uses !!, so each of these keys must exist in the XML or building the
        // screen throws.
        addSectionLink(
            "PREF_SYNC",
            getString(R.string.title_sync),
            SettingsSyncFragment::class.java
        )
        addSectionLink(
            "PREF_DISPLAY",
            getString(R.string.title_display),
            SettingsDisplayFragment::class.java
        )
        addSectionLink(
            "PREF_SECURITY",
            getString(R.string.title_security),
            SettingsSecurityFragment::class.java
        )
        // The automation section is linked only in the paid edition; otherwise its entry is
        // removed from the whole tree.
        if (AppRegistry.isPaidEdition()) {
            addSectionLink(
                "PREF_AUTOMATION",
                getString(R.string.label_automation),
                SettingsAutomationFragment::class.java
            )
        } else {
            screen.removePreferenceRecursively("PREF_AUTOMATION")
        }
        addSectionLink(
            "PREF_BACKUP_RESTORE",
            getString(R.string.title_backup_restore_settings),
            SettingsBackupRestoreFragment::class.java
        )
        addSectionLink(
            "PREF_SUPPORT",
            getString(R.string.title_support),
            SettingsSupportFragment::class.java
        )

        // hide preferences for older Android versions
        if (Build.VERSION.SDK_INT < 23) {
            // The battery-optimization entry needs API 23 or later. Above that level the safe call
            // tolerates a missing key.
            screen.removePreferenceRecursively("PREF_DISABLE_BATTERY_OPTIMIZATION")
        } else {
            val pref = screen.findPreference<Preference>("PREF_DISABLE_BATTERY_OPTIMIZATION")
            pref?.setOnPreferenceClickListener {
                DozeHelper.showBatteryOptimizationDialog(activity)
                true
            }
        }

        val prefSdCardAccess = screen.findPreference<Preference>("PREF_SD_CARD_ACCESS")!!
        // The SD card entry is kept only when at least one SD card root is reported; otherwise it
        // is removed before any listener is set.
        if (ExternalStorage.getSdCardRoots().isEmpty()) {
            screen.removePreference(prefSdCardAccess)
        } else {
            prefSdCardAccess.setOnPreferenceClickListener {
                startActivity(Intent(activity, SdCardAccessActivity::class.java))
                true
            }
        }

        // From API 26 the entry opens the system per-app notification screen by action name,
        // passing this package as an extra. If no activity handles it, the error is logged and the
        // click is still consumed. onResume relies on this entry existing at these levels.
        if (Build.VERSION.SDK_INT >= 26) {
            val pref = screen.findPreference<Preference>("PREF_NOTIFICATIONS")!!
            pref.setOnPreferenceClickListener {
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("android.provider.extra.APP_PACKAGE", ctx.packageName)

                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger2.error("Cannot open {}", "android.settings.APP_NOTIFICATION_SETTINGS", e)
                }

                true
            }
        } else {
            screen.removePreferenceRecursively("PREF_NOTIFICATIONS")
        }

        // Version number
        val version = screen.findPreference<Preference>("PREF_VERSION")!!
        version.setTitle(systemInfo.appName)
        // label_version is a format string that receives the version label as its only argument.
        version.setSummary(String.format(getString(R.string.label_version), systemInfo.versionLabel))
        version.isSelectable = false

        // Purchase license
        val prefLicense = screen.findPreference<Preference>("PREF_PURCHASE_LICENSE")!!
        // The license activity is loaded by name at click time. Any failure, such as a missing
        // class or a failed start, is logged instead of propagating.
        if (isPaidEdition) {
            prefLicense.setOnPreferenceClickListener {
                try {
                    val clasz = Class.forName("com.cylenex.autosync.app.PurchaseLicenseActivity")
                    activity.startActivity(Intent(activity, clasz))
                } catch (e: Exception) {
                    Logger2.error("Can't open license activity", e)
                }

                true
            }
        } else {
            screen.removePreferenceRecursively("PREF_PURCHASE_LICENSE")
        }

        // Upgrade
        val prefUpgrade = screen.findPreference<Preference>("PREF_UPGRADE")!!
        // The upgrade entry is hidden for the paid edition or ultimate users. The lookup above
        // still needs the key, because its !! runs before this check.
        if (isPaidEdition || systemInfo.isUltimate) {
            screen.removePreferenceRecursively("PREF_UPGRADE")
        } else {
            prefUpgrade.setOnPreferenceClickListener {
                AppDialogs.showUpgrade(activity)
                true
            }
        }

        // Rate app
        val prefRate = screen.findPreference<Preference>("PREF_RATE_APP")!!
        prefRate.setOnPreferenceClickListener {
            Utils.rateApp(activity)
            true
        }

        // Follow on Twitter
        val twitter = screen.findPreference<Preference>("PREF_FOLLOW_TWITTER")!!
        twitter.setOnPreferenceClickListener {
            Utils.openUrl(activity, "https://twitter.com/example")
            true
        }

        // Translate
        val prefTranslate = screen.findPreference<Preference>("PREF_TRANSLATE")
        // The translate entry is optional; the safe call skips it when the XML lacks it.
        prefTranslate?.setOnPreferenceClickListener {
            Utils.openUrl(activity, "https://app.example/docs/how-to-translate/")
            true
        }

        // EULA
        val prefEula = screen.findPreference<Preference>("PREF_EULA")!!
        prefEula.setOnPreferenceClickListener {
            Utils.openUrl(activity, getString(R.string.eula_url))
            true
        }

        // Privacy policy
        val prefPrivacy = screen.findPreference<Preference>("PREF_PRIVACY_POLICY")!!
        prefPrivacy.setOnPreferenceClickListener {
            Utils.openUrl(activity, getString(R.string.privacy_policy_url))
            true
        }

        // Advertisement settings
        if (isPaidEdition || !systemInfo.shouldShowAds() || !AdManager.isConsentFormAvailable()) {
            // The ad entry is removed for the paid edition, when ads are not shown, or when no
            // consent form is available. Only in the remaining case does it open the privacy
            // options.
            screen.removePreferenceRecursively("PREF_ADVERTISEMENT")
        } else {
            val pref = screen.findPreference<Preference>("PREF_ADVERTISEMENT")
            pref?.setOnPreferenceClickListener {
                AdManager.showPrivacyOptions(activity)
                true
            }
        }
    }

    /**
     * Passes the title and the fragment's fully qualified class name as extras.
     * SettingsSectionActivity instantiates that name through FragmentFactory, so sectionClass must
     * be a fragment with a public no-argument constructor. For example, "PREF_SYNC" sends the
     * SettingsSyncFragment class name.
     */
    private fun addSectionLink(prefKey: String, sectionTitle: String, sectionClass: Class<*>) {
        val pref = preferenceScreen.findPreference<Preference>(prefKey)!!
        pref.setOnPreferenceClickListener {
            val intent = Intent(activity, SettingsSectionActivity::class.java)
                .putExtra(SettingsSectionActivity.titleExtraName, sectionTitle)
                .putExtra(SettingsSectionActivity.fragmentClassExtraName, sectionClass.name)
            startActivity(intent)
            true
        }
    }

    private fun updateProVersionPref() {
        // Returns quietly when the XML has no pro-version entry. Because it is called from
        // onResume, the state is re-read on every return to the screen.
        val proVersion = preferenceScreen.findPreference<Preference>("PREF_PRO_VERSION") ?: return

        if (systemInfo.isPro) {
            // Pro users get an inert entry showing the app name and version; other users get a
            // click that opens the upgrade flow.
            proVersion.setOnPreferenceClickListener(null)
            proVersion.setTitle(systemInfo.appName)
            val format = getString(R.string.label_version)
            proVersion.setSummary(String.format(format, systemInfo.versionLabel))
        } else {
            proVersion.setOnPreferenceClickListener {
                AppDialogs.showUpgrade(activity)
                true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateProVersionPref()

        if (Build.VERSION.SDK_INT >= 26) {
            // The summary is cleared with null while notifications are enabled and shows a warning
            // otherwise; the !! assumes the entry kept for API 26 and later.
            val pref = preferenceScreen.findPreference<Preference>("PREF_NOTIFICATIONS")!!
            pref.setSummary(if (AnalyticsTracker.areNotificationsEnabled()) null else getString(R.string.notifications_disabled_summary))
        }
    }

    companion object {
        /**
         * Walks the preference tree recursively. The color is resolved from the theme only at the
         * top call and then passed down, so the whole tree shares one value, with a fallback of 0
         * when the attribute is absent. Groups recurse into their children without tinting their
         * own icon, so only leaf icons are tinted.
         */
        fun tintIcons(context: Context, preference: Preference, color: Int? = null) {
            // extract secondary text color from theme
            var color = color
            if (color == null) {
                val array = context.theme.obtainStyledAttributes(
                    intArrayOf(android.R.attr.textColorSecondary)
                )
                color = array.getColor(0, 0)
                // The styled attribute array is released right after its single value is read.
                array.recycle()
            }

            // tint the icon for the preference if it has one
            if (preference is PreferenceGroup) {
                for (i in 0 until preference.preferenceCount) {
                    val pref = preference.getPreference(i)
                    tintIcons(context, pref, color)
                }
            } else {
                val eIcon = preference.icon
                if (eIcon != null) {
                    DrawableCompat.setTint(eIcon, color)
                }
            }
        }
    }
}
