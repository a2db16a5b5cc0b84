/*
 * Serves as the common base of the app's activities. onCreate first injects the fields, then
 * applies the chosen language and the theme, and only then calls the platform onCreate, because a
 * theme set afterwards no longer styles the window. Subclasses set their layout through
 * bindContentView and handle Up through finishOnHome. A completed purchase recreates the activity,
 * but only for instances registered on the event bus.
 */
package com.cylenex.autosync.app

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.compat.AppStartup
import app.compat.LocaleHelper
import app.compat.UpgradeEvents
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.SystemInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Base of the app's activities: injected settings, the theme, data-bound content and Up. */
open class BaseActivity : AppCompatActivity() {
    /**
     * The field is lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settings: SyncSettings
    /**
     * The JVM getter is renamed because its default name, getSystemInfo, would clash with the
     * explicit getSystemInfo() below.
     */
    @get:JvmName("systemInfoValue")
    lateinit var systemInfo: SystemInfo

    fun app(): SyncApp = application as SyncApp

    fun settings(): SyncSettings = settings

    fun getSystemInfo(): SystemInfo = systemInfo

    open fun applyTheme() {
        // Uses SyncApp.isDarkTheme, so a theme that follows the system picks the dark style while
        // the device is in night mode.
        setTheme(if (app().isDarkTheme()) R.style.AppTheme_Dark_ActionBar else R.style.AppTheme_Light_ActionBar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartup.inject(this)
        LocaleHelper.applySelected(this)
        applyTheme()
        super.onCreate(savedInstanceState)
    }

    /**
     * Sets the layout as the content view and returns the binding that data binding generated for
     * it.
     */
    fun <T : ViewDataBinding> bindContentView(layoutId: Int): T = DataBindingUtil.setContentView(this, layoutId)

    /** A finished purchase changes what the screens offer. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeCompletedEvent(event: UpgradeEvents.UpgradeCompletedEvent?) = recreate()

    /** Up/home: finishes; screens with unsaved input override this to ask first. */
    open fun finishOnHome(): Boolean {
        finish()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) finishOnHome() else super.onOptionsItemSelected(item)
}
