package com.cylenex.autosync.background

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.Spinner
import com.cylenex.autosync.R
import com.cylenex.autosync.background.Fixtures.app
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.syncapp.locale.EditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 20. The plug-in host (Locale, Tasker: another program) does its part here and no more: it
 * opens the plug-in's edit screen, keeps the bundle that screen returns, and later sends the fire
 * broadcast with that bundle.
 */
@RunWith(RobolectricTestRunner::class)
class AutomationPluginTest {
    @After
    fun tearDown() = Fixtures.cleanUp()

    /**
     * The host keeps the bundle under this extra and sends it back under the same key when it
     * fires.
     */
    private val extraBundle = "com.twofortyfouram.locale.intent.extra.BUNDLE"

    /** The host's edit step: the user picks an action and leaves the screen. */
    private fun edit(action: Int): Bundle {
        // setPackage makes the intent reach this app's edit screen only.
        val intent = Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING").setPackage(app.packageName)
            .putExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB", "Tasker")
        val activity = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        activity.findViewById<Spinner>(R.id.spinner)!!.setSelection(action)
        // Leaving the screen with back is what sets its result.
        activity.onBackPressedDispatcher.onBackPressed()
        val result = shadowOf(activity).resultIntent
        // The blurb is the label at the same index in R.array.tasker_actions.
        assertEquals(app.resources.getStringArray(R.array.tasker_actions)[action], result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"))
        return result.getBundleExtra(extraBundle)!!
    }

    /** The host's fire step. */
    private fun fire(bundle: Bundle) {
        app.sendBroadcast(Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.packageName).putExtra(extraBundle, bundle))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun editedSettingsFireSyncNowAutosyncOnAndOff() {
        Fixtures.autosyncReady()
        // Indices 0, 1 and 2 select sync now, autosync on and autosync off, in the array's order.
        val syncNow = edit(0)
        val autosyncOn = edit(1)
        val autosyncOff = edit(2)
        // Off comes first because autosyncReady leaves autosync on, so on is only proven after it
        // was off.
        fire(autosyncOff)
        assertFalse(SyncConditions.isAutoSyncEnabled)
        fire(autosyncOn)
        assertTrue(SyncConditions.isAutoSyncEnabled)
        // This empties the started services, so the next call sees only the sync that fire
        // started.
        Fixtures.startedSync()
        fire(syncNow)
        assertEquals("MANUAL_SYNC", Fixtures.startedSync())
    }
}
