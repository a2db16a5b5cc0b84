/*
 * Syncs a local folder holding two files through SyncService, then opens the main page on the
 * history tab. It checks the rows the history list shows, what tapping a file's row starts and
 * what clearing the log leaves. syncFolder finishes the whole run before the page opens, so the
 * list holds the events of that one sync, newest first, from the finish row down to the start row.
 * cleanUp empties the event database and the stored accounts after each test.
 */
package com.cylenex.autosync.syncevent

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.compat.AppRegistry
import androidx.recyclerview.widget.RecyclerView
import com.cylenex.autosync.R
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.connectAccount
import com.cylenex.autosync.idleUntil
import com.cylenex.autosync.openMainPage
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.Utils
import com.cylenex.autosync.v
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The history job: after a sync of a few files the history page lists its events; a file's row opens it; clearing empties it. */
@RunWith(RobolectricTestRunner::class)
class SyncEventJobTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun cleanUp() {
        SyncEventDb.deleteDatabase()
        // Stores an empty account list, so no stored account remains for the next test.
        AppRegistry.storeAccounts(emptyList())
    }

    /** "Sync now" of [local] to the account's /Photos on Wi-Fi, as SyncService runs it. */
    private fun syncFolder(local: File) {
        // tmp.newFolder throws if the folder already exists, so syncFolder can run only once per
        // test.
        FolderPair.savePairs(listOf(FolderPair(connectAccount(tmp.newFolder("cloud"))).apply {
            localFolder = local.path; remoteFolder = "/Photos"; enabled = true
        }))
        ShadowStatFs.registerStats(local, 1 shl 20, 1 shl 20, 1 shl 20)
        SyncSettings.getInstance().lastUpdatedAt = System.currentTimeMillis()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        Utils.confirmAndStartSync(null, null, null)
        // Same start as in SyncServiceTest: the recorded start intent goes to a built service,
        // SyncService threads are joined and the main looper is drained.
        Robolectric.buildService(SyncService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        Thread.getAllStackTraces().keys.filter { it.name == "SyncService" }.forEach { it.join(60_000) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the text of the view with that id in the row, or an empty string when the view is
     * not VISIBLE, so a hidden field compares as empty.
     */
    private fun text(row: View, id: Int) = row.v<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    @Test
    fun historyShowsOpensAndClears() {
        val local = tmp.newFolder("local")
        // 2048 zero bytes and the 5 bytes of notes give the two sizes that Utils.formatSize
        // renders in the subtitles.
        val photo = File(local, "a.jpg").apply { writeBytes(ByteArray(2048)) }
        File(local, "b.txt").writeText("notes")
        syncFolder(local)

        val main = openMainPage(R.id.navigation_sync_history).get()
        val list = main.v<RecyclerView>(R.id.syncLogRecyclerView)
        // Waits until the adapter reports the four events and four row views are laid out, because
        // getChildAt only reaches views that exist.
        idleUntil("the sync's rows") { list.adapter!!.itemCount == 4 && list.childCount == 4 }
        val rows = (0 until 4).map { list.getChildAt(it) }
        val types = listOf(R.string.history_item_type_sync_finish, R.string.history_item_type_upload,
            R.string.history_item_type_upload, R.string.history_item_type_manual_sync_start).map { main.getString(it) }
        assertEquals(types, rows.map { text(it, R.id.footerView) })
        val files = rows.map { text(it, R.id.subtitleView) }
        // The two uploads may be logged in either order, so the subtitles are matched by content
        // rather than by row.
        assertTrue(files.toString(), files.contains("${photo.path} (${Utils.formatSize(2048)})"))
        assertTrue(files.toString(), files.contains("${File(local, "b.txt").path} (${Utils.formatSize(5)})"))

        // Rows 1 and 2 are the uploads. indexOfFirst in that sublist gives 0 or 1, and adding 1
        // maps it back: a photo in row 2 is found at 1, and rows[2] is clicked.
        rows[1 + files.subList(1, 3).indexOfFirst { it.startsWith(photo.path) }].performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The opened URI is the file provider's root path followed by the file's absolute path,
        // and the type is image/jpeg.
        assertEquals("content://com.cylenex.autosync.fileprovider/root${photo.path}", open.data.toString())
        assertEquals("image/jpeg", open.type)

        shadowOf(main).clickMenuItem(R.id.clearSyncLog)
        // After clearing, the list holds a single TextView with the empty message instead of event
        // rows.
        idleUntil("the empty view") { list.adapter!!.itemCount == 1 && list.childCount == 1 && list.getChildAt(0) is TextView }
        assertEquals(main.getString(R.string.message_history_empty), (list.getChildAt(0) as TextView).text.toString())
    }
}
