/*
 * Stores an account, one enabled folder pair and a finished first run, then opens MainActivity and
 * clicks through its bottom navigation. Each selection must move the ViewPager2 to the matching
 * page. The looper is idled after each click so the page change has happened before the check.
 */
package com.cylenex.autosync.app

import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.mega.MegaAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The main screen of a set-up app (an account and a folder pair saved): its four pages and buttons. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun eachPageIsReachableFromTheBottomNavigation() {
        // Gives the device a shared storage volume before the screen starts.
        ShadowEnvironment.addExternalDir("sdcard")
        val account = MegaAccount().apply { accountId = "1"; userEmail = "user@example.com"; sessionKey = "session" }
        account.saveAccount()
        FolderPair.savePairs(listOf(FolderPair(account).apply { name = "Camera"; localFolder = "/sdcard/DCIM"; remoteFolder = "/Camera"; enabled = true }))
        // With the first-run flag cleared, the main screen is expected to stay open rather than
        // send the user to setup.
        SyncSettings.getInstance().isFirstTime = false

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)!!
        assertEquals(4, nav.menu.size())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab1)!!.visibility)

        val pages = listOf(R.id.navigation_sync_history, R.id.navigation_folder_pairs, R.id.navigation_more, R.id.navigation_status)
        for ((i, item) in pages.withIndex()) {
            nav.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            // Pages are indexed as status 0, history 1, pairs 2 and more 3, so the list order
            // gives 1, 2 and 3, and then (3 + 1) % 4 = 0 for status.
            assertEquals((i + 1) % 4, pager.currentItem)
        }
    }
}
