/*
 * Builds and runs the autosync and transfer settings screen. onCreatePreferences inflates the
 * preference XML, looks up preferences by key, removes those the API level, package or version
 * tier does not support, and attaches change and click handlers. updatePreferenceSummaries
 * rebuilds the summaries and enabled states from the current values. It runs on resume and, while
 * the fragment is resumed, after each shared-preference change. Changes to autosync-related keys,
 * and Wi-Fi lists returned by the selector screen, refresh the monitoring service and reschedule
 * sync. Choosing the custom interval opens a dialog that writes days, hours and an interval of -1
 * into the injected settings.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.WifiSelectorActivity
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import app.compat.AppContext
import app.compat.AppRegistry
import app.compat.EntryPointAnnotation
import app.compat.InjectAnnotation

/**
 * Implements the change listener itself, so onResume and onPause register and unregister this same
 * instance with the fragment's shared preferences.
 */
@EntryPointAnnotation
class SettingsSyncFragment : SettingsBaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both injected fields must be set before onCreatePreferences runs, because it reads settings
     * and systemInfo.
     */
    @InjectAnnotation
    lateinit var settings: SyncSettings
    @InjectAnnotation
    lateinit var systemInfo: SystemInfo

    /**
     * These lateinit fields are assigned only in onCreatePreferences; updatePreferenceSummaries,
     * called from onResume, relies on that having happened first.
     */
    private lateinit var prefUploadMaxFileSize: ListPreference
    private lateinit var prefDownloadMaxFileSize: ListPreference
    private lateinit var prefErrorTryAgain: ListPreference
    private lateinit var prefErrorWaitBeforeRetry: ListPreference
    private lateinit var prefErrorMaxRetryAttempts: ListPreference

    private lateinit var prefAutosyncEnabled: SwitchPreferenceCompat
    private lateinit var prefAutosyncBatterySavingWarning: Preference
    private lateinit var prefAutosyncInterval: ListPreference
    private lateinit var prefAutosyncInstantUploadEnabled: CheckBoxPreference
    private lateinit var prefAutosyncNetwork: ListPreference
    /**
     * Looked up without !!, so these stay null if the XML lacks the key; autosyncMeteredWifi is
     * also set to null below API 26, so every use goes through ?.
     */
    private var wifiAllowlistPref: Preference? = null
    private var wifiDenylistPref: Preference? = null
    private var autosyncMeteredWifi: CheckBoxPreference? = null
    private lateinit var prefAutosync3gRoaming: CheckBoxPreference
    private lateinit var prefAutosyncSlow2g: CheckBoxPreference
    private lateinit var prefAutosyncChargingOnly: CheckBoxPreference
    private lateinit var prefAutosyncBatteryMin: ListPreference
    private lateinit var prefUploadMaxFileSize3g: ListPreference
    private lateinit var prefDownloadMaxFileSize3g: ListPreference

    /**
     * Returning true tells the preference framework the click was handled.
     */
    private fun openBatteryOptimizationInfo(preference: Preference): Boolean {
        Utils.openUrl(getActivityOrThrow(), getString(R.string.battery_optimization_info_url))
        return true
    }

    private fun openExcludePatterns(preference: Preference): Boolean {
        startActivity(Intent(getActivityOrThrow(), ExcludePatternsActivity::class.java))
        return true
    }

    private fun openCustomSchedule() {
        val layoutInflater = LayoutInflater.from(context)
        val rootView = layoutInflater.inflate(R.layout.dialog_custom_schedule, null)

        // Working copies, so ticking boxes leaves the settings untouched until OK succeeds; dow
        // holds 1-based day numbers with Monday as 1, hours holds 0 to 23.
        val dow = ArrayList<Int>(settings.autosyncDaysOfWeek)
        val hours = ArrayList<Int>(settings.autosyncHoursOfDay)

        // Stays null until the dialog is shown, so updateOkButtonState does nothing while the
        // checkboxes are being built and pre-checked.
        var okButton: Button? = null
        val daysOfWeekCheckBoxes = ArrayList<CheckBox>()
        val hoursOfDayCheckBoxes = ArrayList<CheckBox>()

        // OK is enabled only while at least one day and at least one hour box are checked.
        fun updateOkButtonState() {
            okButton?.apply {
                isEnabled = daysOfWeekCheckBoxes.any { it.isChecked } && hoursOfDayCheckBoxes.any { it.isChecked }
            }
        }

        rootView.findViewById<FlexboxLayout>(R.id.days_of_week)!!.apply {
            for ((index, labelRes) in listOf(
                R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday,
                R.string.sunday
            ).withIndex()) {
                CheckBox(this@SettingsSyncFragment.context).apply {
                    setPaddingRelative(0, 0, 10, 0)
                    setText(labelRes)
                    addView(this)
                    daysOfWeekCheckBoxes += this
                    // The box index is 0-based and stored days are 1-based, so Wednesday at index
                    // 2 is checked when dow contains 3.
                    if ((index + 1) in dow) {
                        isChecked = true
                    }
                    setOnCheckedChangeListener { _, _ ->
                        updateOkButtonState()
                    }
                }
            }
        }

        rootView.findViewById<ViewGroup>(R.id.hours_of_day)!!.apply {
            for (hour in 0..23) {
                CheckBox(this@SettingsSyncFragment.context).apply {
                    setPaddingRelative(0, 0, 10, 0)
                    text = "$hour:00"
                    // Fixed 80sp width converted to pixels, e.g. 160 px when the scaled density is
                    // 2.0, so the hour boxes line up in the flex layout.
                    width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 80f,
                        this@SettingsSyncFragment.context?.resources?.displayMetrics
                    ).toInt()
                    addView(this)
                    hoursOfDayCheckBoxes += this
                    if (hour in hours) {
                        isChecked = true
                    }
                    setOnCheckedChangeListener { _, _ ->
                        updateOkButtonState()
                    }
                }
            }
        }

        val dlg = MaterialAlertDialogBuilder(getActivityOrThrow()).apply {
            setView(rootView)
            setTitle(R.string.custom_schedule)
            setPositiveButton(R.string.ok, null) // Ensure that click only dismisses the dialog if at least one day and one hour is selected
            setNegativeButton(R.string.cancel, null)
        }.create()

        // The positive button exists only once the dialog is shown, so its click listener is
        // replaced here instead of in the builder.
        dlg.setOnShowListener {
            okButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE)

            updateOkButtonState()

            okButton?.apply {
                setOnClickListener {
                    // Both lists are rebuilt from the checkbox order, so an unchanged selection
                    // produces the same sorted numbers.
                    dow.clear()

                    for ((i, cb) in daysOfWeekCheckBoxes.withIndex()) {
                        if (cb.isChecked) {
                            dow += i + 1
                        }
                    }

                    hours.clear()

                    for ((i, cb) in hoursOfDayCheckBoxes.withIndex()) {
                        if (cb.isChecked) {
                            hours += i
                        }
                    }

                    // Require at least one selected day of week and one selected hour of day
                    if (dow.isEmpty() || hours.isEmpty()) return@setOnClickListener

                    settings.apply {
                        autosyncDaysOfWeek = dow
                        autosyncHoursOfDay = hours
                        // An interval of -1 marks a custom schedule; updatePreferenceSummaries
                        // switches to the day and hour summary when the interval is below zero.
                        autosyncInterval = -1
                    }

                    dlg.dismiss()
                }
            }
        }

        dlg.show()
    }

    private fun updatePreferenceSummaries() {
        prefUploadMaxFileSize.summary = prefUploadMaxFileSize.entry
        prefDownloadMaxFileSize.summary = prefDownloadMaxFileSize.entry
        prefUploadMaxFileSize3g.summary = prefUploadMaxFileSize3g.entry
        prefDownloadMaxFileSize3g.summary = prefDownloadMaxFileSize3g.entry

        prefErrorTryAgain.summary = prefErrorTryAgain.entry
        prefErrorWaitBeforeRetry.summary = prefErrorWaitBeforeRetry.entry
        prefErrorMaxRetryAttempts.summary = prefErrorMaxRetryAttempts.entry

        // Custom schedule: the summary lists chosen days and hours instead of the list entry.
        if (settings.autosyncInterval < 0) {
            val daysOfWeek = settings.autosyncDaysOfWeek
            val days = ArrayList<String>()

            // Exactly seven stored days collapses to the every-day label.
            when (daysOfWeek.size) {
                7 -> days += getString(R.string.every_day)
                else -> {
                    // The leading 0 fills index 0 so each index equals a stored day number, e.g.
                    // stored [1, 5] yields Monday and Friday.
                    for ((index, labelRes) in listOf(
                        0, R.string.monday, R.string.tuesday,
                        R.string.wednesday, R.string.thursday, R.string.friday,
                        R.string.saturday, R.string.sunday
                    ).withIndex()) {
                        if (index in daysOfWeek) {
                            days += getString(labelRes)
                        }
                    }
                }
            }

            val hoursOfDay = settings.autosyncHoursOfDay
            val hours = ArrayList<String>()

            for (hour in 0..23) {
                if (hour in hoursOfDay) {
                    hours += "$hour:00"
                }
            }

            // Two lines, e.g. "Monday, Friday" then "8:00, 20:00".
            prefAutosyncInterval.summary = "${days.joinToString(", ")}\n${hours.joinToString(", ")}"
        } else prefAutosyncInterval.summary = prefAutosyncInterval.entry

        prefAutosyncBatteryMin.summary = prefAutosyncBatteryMin.entry
        prefAutosyncNetwork.summary = prefAutosyncNetwork.entry

        // Read directly by key; the "" default keeps !! from failing when unset, and trim makes a
        // whitespace-only value count as empty.
        val wifiDenylist = getPrefsOrThrow().getString("PREF_AUTOSYNC_WIFI_DENYLIST", "")!!.trim()

        wifiDenylistPref?.summary = wifiDenylist

        val wifiAllowlist = getPrefsOrThrow().getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "")!!.trim()

        // Both lists empty shows the any-Wi-Fi label, only a denylist shows the
        // all-except-denylist label, and a non-empty allowlist shows its own text.
        if (TextUtils.isEmpty(wifiAllowlist)) {
            if (TextUtils.isEmpty(wifiDenylist)) {
                wifiAllowlistPref?.summary = getString(R.string.any_wifi)
            } else {
                wifiAllowlistPref?.summary = getString(R.string.all_wifi_except_denylist)
            }
        } else {
            wifiAllowlistPref?.summary = wifiAllowlist
        }

        // First every dependent preference follows the master switch, then, only when it is on,
        // some are narrowed further.
        val autosyncEnabled = prefAutosyncEnabled.isChecked

        prefAutosyncBatterySavingWarning.isEnabled = autosyncEnabled
        prefAutosyncInterval.isEnabled = autosyncEnabled
        prefAutosyncInstantUploadEnabled.isEnabled = autosyncEnabled
        prefAutosyncChargingOnly.isEnabled = autosyncEnabled
        prefAutosyncBatteryMin.isEnabled = autosyncEnabled
        prefAutosyncNetwork.isEnabled = autosyncEnabled
        wifiAllowlistPref?.isEnabled = autosyncEnabled
        wifiDenylistPref?.isEnabled = autosyncEnabled
        prefAutosync3gRoaming.isEnabled = autosyncEnabled
        prefAutosyncSlow2g.isEnabled = autosyncEnabled
        autosyncMeteredWifi?.isEnabled = autosyncEnabled

        if (autosyncEnabled) {
            // Roaming and slow 2G stay enabled only when the network value is "any"; for any other
            // value they are greyed out even though autosync is on.
            val mobileCellular = ("any" == prefAutosyncNetwork.value)

            prefAutosync3gRoaming.isEnabled = mobileCellular
            prefAutosyncSlow2g.isEnabled = mobileCellular

            // The minimum battery level is editable only when charging-only is off.
            val batteryMin = !prefAutosyncChargingOnly.isChecked

            prefAutosyncBatteryMin.isEnabled = batteryMin
        }
    }

    override fun onPause() {
        // Unregistering while paused stops summary updates and sync rescheduling from changes made
        // while the screen is not visible.
        getPrefsOrThrow().unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    /**
     * Refreshing on resume picks up values written while paused, such as Wi-Fi lists set by the
     * selector result, which arrives before onResume.
     */
    override fun onResume() {
        super.onResume()

        getPrefsOrThrow().registerOnSharedPreferenceChangeListener(this)

        updatePreferenceSummaries()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        updatePreferenceSummaries()

        // Other keys only refresh summaries; these keys also affect when sync may run, so the
        // monitoring service is refreshed and sync rescheduled.
        if ("PREF_AUTOSYNC_ENABLED" == key ||
            "PREF_AUTOSYNC_INTERVAL" == key ||
            "PREF_AUTOSYNC_CHARGING_ONLY" == key ||
            "PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED" == key ||
            "PREF_AUTOSYNC_BATTERY_MIN" == key ||
            "PREF_AUTOSYNC_NETWORKS" == key ||
            "PREF_AUTOSYNC_METERED_WIFI" == key ||
            "PREF_AUTOSYNC_SLOW_2G" == key ||
            "PREF_AUTOSYNC_ROAMING_3G" == key
        ) {
            MonitoringService.refresh()
            SyncScheduler.scheduleSync()
        }
    }

    /**
     * Returning false makes the preference keep its old value, so -1 is never stored here.
     */
    private fun handleUploadSizeChange(preference: Preference, newValue: Any): Boolean {
        // check if value -1 selected that is not supported in the free version
        if ("-1" == newValue) {
            AppDialogs.openUpgrade(getActivityOrThrow())
            return false
        }

        return true
    }

    /**
     * Returning false for -1 leaves the stored interval alone; the dialog writes interval -1
     * itself only if OK succeeds, and cancelling changes nothing.
     */
    private fun handleIntervalChange(preference: Preference, newValue: Any): Boolean {
        // value -1 stands for a custom schedule
        if ("-1" == newValue) {
            openCustomSchedule()
            return false
        } else {
            // Any fixed interval clears the custom day and hour lists before the new value is
            // stored.
            settings.apply {
                autosyncDaysOfWeek = emptyList()
                autosyncHoursOfDay = emptyList()
            }
        }
        return true
    }

    /**
     * Runs before the new network value is stored: slow 2G becomes checked exactly when "any" is
     * chosen, and roaming is always unchecked; both writes also reach onSharedPreferenceChanged.
     */
    private fun handleNetworkChange(preference: Preference, newValue: Any): Boolean {
        prefAutosyncSlow2g.isChecked = ("any" == newValue)
        prefAutosync3gRoaming.isChecked = false
        return true
    }

    /**
     * Called during fragment creation, which is why registerForActivityResult can be used below.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.autosync_preferences)

        preferenceScreen.apply {
            // Upload and download max file size
            prefUploadMaxFileSize = findPreference("PREF_UPLOAD_MAX_FILE_SIZE")!!
            prefDownloadMaxFileSize = findPreference("PREF_DOWNLOAD_MAX_FILE_SIZE")!!
            prefUploadMaxFileSize3g = findPreference("PREF_UPLOAD_MAX_FILE_SIZE_3G")!!
            prefDownloadMaxFileSize3g = findPreference("PREF_DOWNLOAD_MAX_FILE_SIZE_3G")!!

            // Pro installs get the pro size lists; otherwise a change guard rejects -1 on both
            // upload lists.
            if (systemInfo.isPro) {
                prefUploadMaxFileSize.apply {
                    setEntries(R.array.upload_max_file_size_pro_entries)
                    setEntryValues(R.array.upload_max_file_size_pro_values)
                }
                prefUploadMaxFileSize3g.apply {
                    setEntries(R.array.upload_max_file_size_pro_entries)
                    setEntryValues(R.array.upload_max_file_size_pro_values)
                }
            } else {
                prefUploadMaxFileSize.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> handleUploadSizeChange(preference, newValue) }
                prefUploadMaxFileSize3g.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> handleUploadSizeChange(preference, newValue) }
            }

            prefErrorTryAgain = findPreference("PREF_ERROR_TRY_AGAIN")!!
            prefErrorWaitBeforeRetry = findPreference("PREF_ERROR_WAIT_BEFORE_RETRY")!!
            prefErrorMaxRetryAttempts = findPreference("PREF_ERROR_MAX_RETRIES")!!

            prefAutosyncEnabled = findPreference("PREF_AUTOSYNC_ENABLED")!!
            prefAutosyncBatterySavingWarning = findPreference("PREF_AUTOSYNC_BATTERY_SAVING_WARNING")!!
            prefAutosyncInterval = findPreference("PREF_AUTOSYNC_INTERVAL")!!
            prefAutosyncInterval.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> handleIntervalChange(preference, newValue) }
            prefAutosyncInstantUploadEnabled = findPreference("PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED")!!
            // Below API 23 the battery warning is removed from the screen, but the field stays
            // assigned, so updatePreferenceSummaries still sets its enabled state harmlessly.
            if (Build.VERSION.SDK_INT < 23) {
                removePreference(prefAutosyncBatterySavingWarning)
            } else {
                prefAutosyncBatterySavingWarning.summary = "${getString(R.string.battery_saving_warning)} ${getString(R.string.battery_optimization_hint)}"
                prefAutosyncBatterySavingWarning.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference -> openBatteryOptimizationInfo(preference) }
            }
            prefAutosyncNetwork = findPreference("PREF_AUTOSYNC_NETWORKS")!!

            // The exclude-patterns entry stays only when AppRegistry reports a non-pro version and
            // patterns already exist; in every other case it is removed.
            if (!AppRegistry.isProVersion && settings.excludePatterns.isNotEmpty()) {
                findPreference<Preference>("PREF_EXCLUDE_PATTERNS")!!.apply {
                    onPreferenceClickListener = Preference.OnPreferenceClickListener { preference -> openExcludePatterns(preference) }
                }
            } else {
                removePreferenceRecursively("PREF_EXCLUDE_PATTERNS")
            }

            // One specific package name hides the parallel-transfers preference.
            if (TextUtils.equals("com.cylenex.megasynd", AppContext.instance.getContext().packageName)) {
                removePreferenceRecursively("PREF_PARALLEL_TRANSFERS")
            }

            // Below API 26 the metered Wi-Fi option is removed and the field nulled, which the ?.
            // uses elsewhere rely on.
            if (Build.VERSION.SDK_INT < 26) {
                removePreferenceRecursively("PREF_AUTOSYNC_METERED_WIFI")
                autosyncMeteredWifi = null
            } else {
                autosyncMeteredWifi = findPreference("PREF_AUTOSYNC_METERED_WIFI")
            }

            // Only an OK result is applied; a missing extra becomes an empty array, which clears
            // the allowlist.
            val wifiAllowSelectorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val resultData = result.data
                    val wifis = resultData?.getStringArrayExtra("com.cylenex.selectedWifis") ?: emptyArray()

                    settings.wifiAllowlist = wifis

                    MonitoringService.refresh()
                    SyncScheduler.scheduleSync()
                }
            }

            wifiAllowlistPref = findPreference("PREF_AUTOSYNC_WIFI_ALLOWLIST")

            // The current allowlist is sent under the same extra key the result is read from.
            wifiAllowlistPref?.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
                val intent = Intent(activity, WifiSelectorActivity::class.java)
                        .putExtra("com.cylenex.selectedWifis", settings.wifiAllowlist)
                wifiAllowSelectorLauncher.launch(intent)
                true
            }

            // Same handling as the allowlist launcher, but the result replaces the denylist.
            val wifiDenySelectorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val resultData = result.data
                    val wifis = resultData?.getStringArrayExtra("com.cylenex.selectedWifis") ?: emptyArray()

                    settings.wifiDenylist = wifis

                    MonitoringService.refresh()
                    SyncScheduler.scheduleSync()
                }
            }

            wifiDenylistPref = findPreference("PREF_AUTOSYNC_WIFI_DENYLIST")

            // The extra denylist-mode flag is the only difference from the allowlist launch.
            wifiDenylistPref?.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
                val intent = Intent(activity, WifiSelectorActivity::class.java)
                    .putExtra("com.cylenex.denylistMode", true)
                    .putExtra("com.cylenex.selectedWifis", settings.wifiDenylist)
                wifiDenySelectorLauncher.launch(intent)

                true
            }

            prefAutosync3gRoaming = findPreference("PREF_AUTOSYNC_ROAMING_3G")!!
            prefAutosyncSlow2g = findPreference("PREF_AUTOSYNC_SLOW_2G")!!

            // handleNetworkChange writes prefAutosyncSlow2g and prefAutosync3gRoaming, which are
            // assigned just above.
            prefAutosyncNetwork.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue -> handleNetworkChange(preference, newValue) }

            prefAutosyncChargingOnly = findPreference("PREF_AUTOSYNC_CHARGING_ONLY")!!
            prefAutosyncBatteryMin = findPreference("PREF_AUTOSYNC_BATTERY_MIN")!!
        }
    }
}
