/*
 * Provides the common base for the settings fragments. onAttach calls AppStartup.inject, ahead of
 * onCreatePreferences, for the fields marked with InjectAnnotation: ctx, activity and prefs. It
 * also exposes accessors that fetch the host activity, context or preference store on each call
 * and throw when they are unavailable. An upgrade prompt is available to subclasses.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceFragmentCompat
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import app.compat.AlertDialogBuilder
import app.compat.AppStartup
import app.compat.InjectAnnotation

abstract class SettingsBaseFragment : PreferenceFragmentCompat() {
    @InjectAnnotation
    protected lateinit var ctx: Context

    @InjectAnnotation
    protected lateinit var activity: Activity

    @InjectAnnotation
    protected lateinit var prefs: SharedPreferences

    // Callers use both the property and the function forms.
    @get:JvmName("activityOrThrowValue") val activityOrThrow: Activity get() = requireActivity()
    /**
     * Reads the preference manager's own store rather than the injected prefs field; the !! throws
     * when the manager has none.
     */
    @get:JvmName("prefsOrThrowValue") val prefsOrThrow: SharedPreferences get() = preferenceManager.sharedPreferences!!
    val contextOrThrow: Context get() = requireContext()
    fun activityOrThrow(): Activity = requireActivity()
    fun getActivityOrThrow(): Activity = requireActivity()
    fun getPrefsOrThrow(): SharedPreferences = prefsOrThrow

    /**
     * The positive button hands off to the shared upgrade flow, while "later" only dismisses the
     * dialog.
     */
    protected fun showErrorDialog() {
        AlertDialogBuilder(activity)
            .setTitle(R.string.app_name)
            .setMessage(R.string.upgrade_required_message)
            .setPositiveButton(R.string.label_upgrade) { _, _ -> AppDialogs.showUpgrade(activity) }
            .setNegativeButton(R.string.label_later, null)
            .show()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Injection follows super.onAttach and precedes onCreate, so subclasses can use the
        // annotated fields while building their preferences.
        AppStartup.inject(this)
    }
}
