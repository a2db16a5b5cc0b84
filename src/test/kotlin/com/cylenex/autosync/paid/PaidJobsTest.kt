/*
 * Runs the app's paid and outside-service paths under Robolectric and checks that each ends in its
 * failure or empty path without a paid flag or a crash. The paths are the upgrade list with a
 * purchase attempt, a config refresh, the update and store prompts on the main screen, and a sync
 * writing the log file. Outcomes are mostly read from the Robolectric log through logged. Screens
 * are read through texts, which collects the text of every TextView under a view. STORED_CONFIG
 * stands for the config as an earlier run saved it.
 */
package com.cylenex.autosync.paid

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.compat.Logger2
import com.cylenex.autosync.R
import com.cylenex.autosync.idleUntil
import com.cylenex.autosync.loadStoredConfig
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.AppUpdateSettings
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.app.UpgradeActivity
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.mega.MegaAccount
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Jobs 23, 28-31 (JOBS.md): the paid and outside services, as the app meets them here, and the log file. */
@RunWith(RobolectricTestRunner::class)
class PaidJobsTest {
    private companion object {
        /**
         * The lv value is the one read back as licenseVersion after the refresh fails.
         */
        const val STORED_CONFIG = """{"lv":"99.0","iu":true,"ar":true}"""
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks the view tree depth first, so texts come in layout order; views that are neither a
     * TextView nor a ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    /** Job 28: the upgrade page lists the products; buying one ends unpaid, as the log says. */
    @Test
    fun upgradePurchaseEndsUnpaid() {
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.upgradeItemRecyclerView)!!
        val shown = texts(list)
        for (title in listOf(R.string.label_upgrade_noads, R.string.label_upgrade_pro, R.string.label_upgrade_ultimate))
            assertTrue(activity.getString(title) in shown)
        assertEquals(3, shown.count { it == activity.getString(R.string.label_upgrade) }) // each buy button's word
        // The log check that follows names pro for the item at adapter position 2.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.itemUpgradeButton)!!.performClick()
        idle()
        assertTrue(logged("Not ready to initiate purchase flow for pro"))
        assertFalse(SystemInfo.instance.isPro)
    }

    /** Job 23: the config refresh runs and takes its failure path; the stored config stays. */
    @Test
    fun configRefreshFails() {
        val prefs = loadStoredConfig(STORED_CONFIG)
        // A second's sleep and a looper idle let the refresh reach its failure path before the
        // stored values are read.
        Thread.sleep(1000)
        idle()
        assertEquals("99.0", AppConfig.cachedConfig!!.licenseVersion)
        assertEquals(STORED_CONFIG, prefs.getString("lastconf", null))
    }

    /** Job 30: the main screen asks the store for the newer version the server names, and for a review; both find nothing. */
    @Test
    fun updateAndReviewFindNothing() {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, POST_NOTIFICATIONS)
        MegaAccount().apply { accountId = "1"; userEmail = "user@example.com"; sessionKey = "session" }.saveAccount()
        SyncSettings.getInstance().isFirstTime = false
        SyncState.getInstance().lastSyncCount = 0 // no failed syncs (the state outlives a test)
        loadStoredConfig(STORED_CONFIG)
        // Confirms that the stored config turned on the update check and its prompt before the
        // main screen starts.
        assertTrue(AppUpdateSettings.isUpdateCheckEnabled() && AppUpdateSettings.isFlexibleUpdateEnabled() && AppUpdateSettings.shouldPromptAgain())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the "Cannot get ReviewInfo" line before the other outcomes are checked.
        idleUntil("the review answer") { logged("Cannot get ReviewInfo") }
        assertTrue(logged("Request review flow"))
        // No store page was opened, since neither the update nor the review request found
        // anything.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    /** Job 31: an app started with the log-file setting on writes a sync to the log file. */
    @Test
    fun syncWritesLogFile() {
        val robolectricApp = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(robolectricApp).edit().putBoolean("PREF_LOGFILE_ENABLED", true).commit()
        // A second SyncApp is built by hand so that its onCreate runs after the log-file
        // preference is set; attach is not public, so it is called by reflection with the
        // Robolectric app's base context.
        val app = SyncApp()
        ReflectionHelpers.callInstanceMethod<Any>(app, "attach", ClassParameter.from(Context::class.java, robolectricApp.baseContext))
        app.onCreate()
        try {
            val service = Robolectric.buildService(SyncService::class.java).create().get()
            // The sync runs on its own thread and is joined before the file is read.
            thread { service.runSync(SyncMode.MANUAL_SYNC, null, 1) }.join()
            assertTrue(Logger2.getLogFile().readText().contains("Sync finished"))
        } finally {
            // Resets the log file in finally, so it is undone even when the check fails.
            Logger2.setLogFile(null, false)
        }
    }
}
