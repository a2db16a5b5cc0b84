/*
 * Reads the language saved under PREF_LANGUAGE and applies it both to Locale.getDefault() and to
 * the resources of the context and of its application context. applySelected passes
 * getSelectedLanguage into updateLocale; an empty value resolves to the system configuration's
 * first locale.
 */
package app.compat

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.preference.PreferenceManager
import com.cylenex.autosync.R
import java.util.Locale

/** The app language chosen in the display settings (PREF_LANGUAGE; "" = system default). */
object LocaleHelper {
    @JvmStatic
    fun getSelectedLanguage(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_LANGUAGE", "")!!

    /** Language codes the app has texts for. */
    @JvmStatic
    fun getAvailableLanguages(context: Context): List<String> = context.resources.getStringArray(R.array.languages).toList()

    /** "System default" is offered when the app has texts in the system's language. */
    @JvmStatic
    fun shouldShowSystemDefault(context: Context, locale: Locale): Boolean =
        getAvailableLanguages(context).any { it.split('-', '_')[0] == locale.language }

    @JvmStatic
    fun currentLocale(): Locale = Locale.getDefault()

    @JvmStatic
    fun localeAlt(context: Context): String? = getSelectedLanguage(context).ifEmpty { null }

    @JvmStatic
    fun applySelected(context: Context) = updateLocale(context, getSelectedLanguage(context))

    @JvmStatic
    fun updateLocale(context: Context, language: String) {
        // Underscores become hyphens so that a stored "pt_BR" parses as the tag "pt-BR";
        // forLanguageTag does not accept the underscore form.
        val locale = if (language.isEmpty()) Resources.getSystem().configuration.locales[0]
            else Locale.forLanguageTag(language.replace('_', '-'))
        Locale.setDefault(locale)
        // A set, so when both contexts share one Resources object it is updated only once.
        for (res in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(res.configuration).apply { setLocale(locale) }
            @Suppress("DEPRECATION") res.updateConfiguration(config, res.displayMetrics)
        }
    }
}
