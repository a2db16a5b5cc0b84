/*
 * Builds the display settings screen from the preferences XML and reacts to theme and language
 * changes while the fragment is resumed. onCreatePreferences fills the language list with codes
 * from LocaleHelper, plus an optional empty code for the system default, and turns each code into
 * a capitalized name in its own language. The listener is registered in onResume and removed in
 * onPause, and reapplies the theme or locale when those keys change.
 */
package app.compat

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.preference.ListPreference
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.settings.SettingsBaseFragment
import java.util.ArrayList
import java.util.Locale

@FragmentMarker
class SettingsDisplayFragment : SettingsBaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Assigned in onCreatePreferences, which runs before onResume registers the listener that reads
   * it.
   */
  private lateinit var prefUiTheme: ListPreference

  override fun onPause() {
    prefsOrThrow.unregisterOnSharedPreferenceChangeListener(this)
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    prefsOrThrow.registerOnSharedPreferenceChangeListener(this)
  }

  override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
    if ("PREF_UI_THEME" == key) {
      SyncApp.applyUiTheme()
      // The summary shows the stored value, not the entry label.
      prefUiTheme.summary = prefUiTheme.value
    }

    if ("PREF_LANGUAGE" == key) {
      // Applies the newly stored language, then shows the relaunch dialog.
      LocaleHelper.updateLocale(activityOrThrow, LocaleHelper.getSelectedLanguage(activityOrThrow))
      AppDialogs.showRelaunchDialog(activityOrThrow)
    }
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.preferences)

    val languages = LocaleHelper.getAvailableLanguages(contextOrThrow)
    val languageCodes = ArrayList<String>(languages.size + 1).apply {
      // The empty code stands for the system default and, when added, comes first.
      if (LocaleHelper.shouldShowSystemDefault(contextOrThrow, Locale.getDefault()))
        add("")

      addAll(languages)
    }

    val languageNames = languageCodes.map { languageCode ->
      // language code is "" (empty) for using system default or en, en-US or en_US format
      val code = languageCode.split("[-_]".toRegex()).toTypedArray()
      val language = if (code.isNotEmpty()) code[0] else ""
      // "" splits to [""], so the empty code reaches this branch.
      if (language == "")
        return@map getString(R.string.language_system_default)

      val country = if (code.size > 1) code[1] else ""

      val locale = Locale(language, country)
      // The name is shown in its own language, with the first letter uppercased by that locale's
      // rules.
      locale.getDisplayName(locale).let {
        if (it.isNotEmpty()) it.substring(0, 1).uppercase(locale) + it.substring(1)
        else it
      }
    }

    val screen = this@SettingsDisplayFragment.preferenceScreen
    // On API 26 and later, the three notification preferences are removed from the screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      screen.removePreferenceRecursively("PREF_NOTIFY_PROGRESS")
      screen.removePreferenceRecursively("PREF_NOTIFY_ABOUT_CHANGES")
      screen.removePreferenceRecursively("PREF_NOTIFY_ABOUT_SYNC_ERRORS")
    }

    // The !! throws if the XML lacks this key.
    screen.findPreference<ListPreference>("PREF_LANGUAGE")!!.apply {
      entries = languageNames.toTypedArray<CharSequence>()
      entryValues = languageCodes.toTypedArray<CharSequence>()
      value = LocaleHelper.getSelectedLanguage(contextOrThrow)
      summary = String.format(getString(R.string.hint_language), value)
    }

    prefUiTheme = (screen.findPreference<ListPreference>("PREF_UI_THEME")!! as ListPreference)
    prefUiTheme.summary = prefUiTheme.value

    // The swipe option stays only when the package name matches exactly.
    if (!TextUtils.equals("com.cylenex.autosync", contextOrThrow.packageName))
      screen.removePreferenceRecursively("PREF_SWIPE_TO_SWITCH_TAB")
  }
}
