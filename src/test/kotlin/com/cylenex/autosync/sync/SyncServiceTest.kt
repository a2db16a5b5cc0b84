/*
 * Runs a sync through SyncService the way the app starts one, then checks the files in the cloud
 * replacement, the final SyncState status, the logged events and what SyncStatusView shows. setUp
 * points the cloud replacement at a temp folder, registers free space for the local folder and
 * reports a connected Wi-Fi network. Each test saves one pair with addPair and calls syncNow,
 * which starts the service, waits for its sync thread and drains the main looper before the test
 * reads any result. Events come back newest first, so each filtered type list reads from the last
 * event logged to the first.
 */
package com.cylenex.autosync.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingSource
import app.compat.SyncEvent
import com.cylenex.autosync.R
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.connectAccount
import com.cylenex.autosync.status.SyncStatusView
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.autosync.util.Utils
import com.cylenex.mega.MegaAccount
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
import kotlin.concurrent.thread

/** The sync as the user starts it: "sync now" starts SyncService, which syncs the pair and shows the result. */
@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var cloud: File
    private lateinit var local: File

    @Before
    fun setUp() {
        cloud = tmp.newFolder("cloud")
        System.setProperty("nz.pribenia.sdk.cloud", cloud.path)
        File(cloud, "accounts.txt").writeText("me@example.com secret\n")
        local = tmp.newFolder("local")
        ShadowStatFs.registerStats(local, 1 shl 20, 1 shl 20, 1 shl 20)
        // As in SyncRulesTest, settings are stamped as updated now before any run.
        SyncSettings.getInstance().lastUpdatedAt = System.currentTimeMillis()
        // Sets a connected Wi-Fi network as the active one, so a sync that checks connectivity
        // finds a connection.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    @Before
    @After
    fun tearDown() = SyncEventDb.deleteDatabase()

    /**
     * Saves a single enabled pair that syncs the local folder with the account's /Sync folder.
     */
    private fun addPair(account: MegaAccount) =
        FolderPair.savePairs(listOf(FolderPair(account).apply { localFolder = local.path; remoteFolder = "/Sync"; enabled = true }))

    /** What "sync now" does: Utils.confirmAndStartSync starts the service, which syncs on its own thread. */
    private fun syncNow(start: () -> Unit = { Utils.confirmAndStartSync(null, null, null) }): SyncState {
        start()
        // Robolectric only records the start intent. nextStartedService takes that intent, and the
        // service is built, created and given startCommand with flags 0 and start id 1.
        Robolectric.buildService(SyncService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Waits up to 60 s for each live thread named SyncService. If the sync thread has already
        // ended, nothing is joined.
        Thread.getAllStackTraces().keys.filter { it.name == "SyncService" }.forEach { it.join(60_000) }
        // Runs everything posted to the main looper so far, so work the sync handed to the main
        // thread is done before the test reads results.
        shadowOf(Looper.getMainLooper()).idle()
        val state = SyncState.getInstance()
        return state
    }

    /**
     * Collects the text of every TextView in the tree, depth first and in child order; other leaf
     * views add nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun events(): List<SyncEvent> = runBlocking {
        val params = PagingSource.LoadParams.Refresh<Int>(null, 200, false)
        var result = SyncEventDb.getDatabase().getDao().allEvents().load(params)
        while (result is PagingSource.LoadResult.Invalid) result = SyncEventDb.getDatabase().getDao().allEvents().load(params)
        (result as PagingSource.LoadResult.Page).data
    }

    @Test
    fun syncNowUploadsTheNewFileAndShowsTheResult() {
        val account = MegaAccount()
        // Logs in and fetches the account info on a separate thread, and waits for it.
        thread {
            account.remoteConnection.login("me@example.com", "secret", null)
            account.fetchAccountInfo()
        }.join()
        addPair(account)
        File(local, "photo.jpg").writeText("pixels")

        val state = syncNow()

        assertEquals("pixels", File(cloud, "me@example.com/Sync/photo.jpg").readText())
        assertEquals(3, state.status)
        // Of these three types, 202 is the first logged and 301 the last, with the upload's 401
        // between them.
        assertEquals(listOf(301, 401, 202), events().map { it.type }.filter { it in listOf(202, 401, 301) })
        // A freshly built status view reads the current state in updateStatus; one of its texts
        // must start with the changes-synchronized label.
        val status = SyncStatusView(ContextThemeWrapper(app, R.style.AppTheme_Light), null).apply { updateStatus() }
        val shown = texts(status)
        assertTrue(shown.toString(), shown.any { it.startsWith(app.getString(R.string.label_sync_changes_synchronized)) })
    }

    @Test
    fun refusedLogInEndsInTheAppsErrorAndItsEvent() {
        // the stored session is not accepted by the cloud any more
        val account = MegaAccount().apply { accountId = "me@example.com"; userEmail = "me@example.com"; sessionKey = "expired-session" }
        account.saveAccount()
        addPair(account)
        File(local, "photo.jpg").writeText("pixels")

        val state = syncNow()

        assertEquals(2, state.status)
        val error = events().first { it.type == 102 }
        // The logged message is the string resource with {cloud_name} filled in as MEGA. The
        // newest event of the run is of type 303.
        assertEquals(app.getString(R.string.message_cloud_not_available).replace("{cloud_name}", "MEGA"), error.message)
        assertEquals(303, events().first().type)
        assertTrue(!File(cloud, "me@example.com/Sync/photo.jpg").exists())
    }

    @Test
    fun instantUploadOfTwoPhotosCreatesTheMissingRemoteFolder() {
        // No Sync folder is created in this test, so the upload itself must create it.
        addPair(connectAccount(cloud))
        val photos = listOf("a.jpg", "b.jpg").map { File(local, it).apply { writeText(it) } }
        // what the local folder's watcher queues and the InstantUploadJob starts
        synchronized(SyncState.instance.instantUploadQueue) { SyncState.instance.instantUploadQueue.addAll(photos.map { it.path }) }

        // Here syncNow starts through SyncService.startSync in instant-upload mode, instead of
        // Utils.confirmAndStartSync.
        val state = syncNow { SyncService.startSync(SyncMode.INSTANT_UPLOAD_SYNC) }

        // One 402 is logged per queued photo, between 204 (logged first) and 301 (logged last).
        // 302 must not appear at all.
        assertEquals(listOf(301, 402, 402, 204), events().map { it.type }.filter { it in listOf(204, 301, 302, 402) })
        assertEquals(3, state.status)
        // Each photo was written with its own name as its content, so matching text shows that
        // each file landed under its own name.
        for (photo in photos) assertEquals(photo.name, File(cloud, "me@example.com/Sync/${photo.name}").readText())
    }
}
