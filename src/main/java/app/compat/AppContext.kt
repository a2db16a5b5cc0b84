/*
 * Holds the Application passed to init and hands it out under several names, along with its
 * default SharedPreferences. Every accessor reads the lateinit field, so any call made before init
 * throws.
 */
package app.compat

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** The application and its default preferences, set by SyncApp.onCreate; callers use several forms. */
object AppContext {
    @JvmField val instance: AppContext = this
    private lateinit var app: Application

    @JvmStatic fun init(application: Application) { app = application }

    @JvmStatic fun get(): Context = app
    @JvmStatic fun getContext(): Context = app
    @JvmStatic fun context(): Context = app
    @JvmStatic fun application(): Application = app
    /**
     * Throws ClassCastException if the registered Application is not SyncApp.
     */
    @JvmStatic fun app(): com.cylenex.autosync.app.SyncApp = app as com.cylenex.autosync.app.SyncApp
    @JvmStatic fun getSyncApp(): com.cylenex.autosync.app.SyncApp = app()
    /**
     * Looked up on each call, not cached.
     */
    @JvmStatic fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)
    @JvmStatic fun preferences(): SharedPreferences = prefs()
    @JvmStatic fun sharedPreferences(): SharedPreferences = prefs()

    /**
     * JvmName keeps these getters from clashing on the JVM with the same-named functions above.
     */
    val context: Context @JvmName("contextValue") get() = app
    val prefs: SharedPreferences @JvmName("prefsValue") get() = prefs()
    val preferences: SharedPreferences @JvmName("preferencesValue") get() = prefs()
}
