/*
 * Starts each of the two shortcut entry points as an activity under Robolectric and checks that
 * each one starts a manual sync. The launcher shortcut is reached through an intent with the
 * shortcutSyncNow action. The created shortcut is reached by first asking SyncNowShortcutActivity
 * to create it and then launching the intent it returned.
 */
package com.cylenex.autosync.background

import android.content.Intent
import com.cylenex.autosync.Shortcut
import com.cylenex.autosync.background.Fixtures.app
import com.cylenex.sync.app.SyncNowShortcutActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 21: the home-screen shortcuts start a sync. */
@RunWith(RobolectricTestRunner::class)
class ShortcutTest {
    @After
    fun tearDown() = Fixtures.cleanUp()

    @Test
    fun launcherShortcutStartsASync() {
        Fixtures.autosyncReady()
        Robolectric.buildActivity(Shortcut::class.java, Intent("shortcutSyncNow").setPackage(app.packageName)).create()
        assertEquals("MANUAL_SYNC", Fixtures.startedSync())
    }

    @Test
    fun createdShortcutStartsASync() {
        Fixtures.autosyncReady()
        val creator = Robolectric.buildActivity(SyncNowShortcutActivity::class.java, Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get()
        // EXTRA_SHORTCUT_INTENT and the untyped getParcelableExtra are deprecated, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val shortcut = shadowOf(creator).resultIntent.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        // The returned intent is launched, not a hand-built one, so the test checks that the
        // created shortcut itself leads to a sync.
        Robolectric.buildActivity(SyncNowShortcutActivity::class.java, shortcut).create()
        assertEquals("MANUAL_SYNC", Fixtures.startedSync())
    }
}
