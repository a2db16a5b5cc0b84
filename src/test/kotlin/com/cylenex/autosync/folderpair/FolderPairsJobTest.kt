/*
 * Drives the folder pairs page in Robolectric by building each child activity from the intent its
 * caller started, then handing the child's result back by hand. The helpers choose and form run a
 * directory chooser and the pair edit form in that way, while rows and firstRow read what the list
 * currently shows. The tests cover adding a pair through both choosers, the single-pair limit,
 * editing and removal; a background folder check that ends after an edit; and a remote chooser
 * opened on an account restored from saved files.
 */
package com.cylenex.autosync.folderpair

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.compat.AppRegistry
import app.compat.CloudAccount
import androidx.recyclerview.widget.RecyclerView
import com.cylenex.autosync.R
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.connectAccount
import com.cylenex.autosync.dirchooser.DirChooser
import com.cylenex.autosync.dirchooser.LocalDirChooser
import com.cylenex.autosync.dirchooser.RemoteDirChooser
import com.cylenex.autosync.idleUntil
import com.cylenex.autosync.openMainPage
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.StorageUtils
import com.cylenex.autosync.v
import com.cylenex.mega.MegaAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/** The job on the app's folder pairs page: add a pair with both choosers, the free tier's limit, edit, remove. */
@RunWith(RobolectricTestRunner::class)
class FolderPairsJobTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Clears the stored accounts after each test, so the next test starts without any.
     */
    @After
    fun forgetAccount() = AppRegistry.storeAccounts(emptyList())

    /** Runs the chooser that [from] started, opens [names] one after another and selects the folder. */
    private fun <T : DirChooser> choose(from: Activity, type: Class<T>, vararg names: String): T {
        // Takes the activity the caller launched for a result and checks that it is the expected
        // chooser before building that class from the same intent.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        val chooser = Robolectric.buildActivity(type, started.intent).setup().get()
        for (name in names) {
            // Waits until the current listing holds an entry equal to name before opening it, so
            // each name is looked up in the folder that the previous name opened.
            idleUntil("entry $name") { chooser.binding!!.list.adapter?.let { a -> (0 until a.count).any { a.getItem(it) == name } } == true }
            chooser.openEntry(name)
        }
        idleUntil("listing") { chooser.binding!!.list.adapter != null && chooser.binding!!.selectButton.isEnabled }
        chooser.binding!!.selectButton.performClick()
        // Robolectric does not deliver the chooser's result by itself, so it is passed to the
        // caller as RESULT_OK with the chooser's result intent.
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).resultIntent)
        return chooser
    }

    /** Opens the form that [main] started, lets [fill] use it, then chooses the menu item [action]. */
    private fun form(main: MainActivity, action: Int, fill: (FolderPairEditActivity) -> Unit = {}) {
        val started: Intent = shadowOf(main).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(FolderPairEditActivity::class.java, started).setup().get()
        idleUntil { true }
        fill(edit)
        shadowOf(edit).clickMenuItem(action)
        // The menu action must finish the form; its result code and intent are then forwarded to
        // main in the same way as a chooser's result.
        assertTrue(edit.isFinishing)
        shadowOf(main).receiveResult(started, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idleUntil { true }
    }

    private fun rows(main: MainActivity): String {
        val list = main.v<RecyclerView>(R.id.pairList)
        // Joins the local folder text of each attached child; a child without that text view shows
        // as -.
        return (0 until list.childCount).joinToString(" / ") { i ->
            list.getChildAt(i).findViewById<TextView>(R.id.folderPairLocalFolder)?.text?.toString() ?: "-"
        }
    }

    /**
     * Child 0 is taken to be the header, so the first pair row is child 1.
     */
    private fun firstRow(main: MainActivity) = main.v<RecyclerView>(R.id.pairList).getChildAt(1).v<View>(R.id.itemLayout)

    @Test
    fun addLimitEditRemove() {
        val cloud = tmp.newFolder("cloud")
        connectAccount(cloud)
        File(cloud, "me@example.com/Photos").mkdirs()
        val local = File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        var app = openMainPage(R.id.navigation_folder_pairs)
        var main = app.get()

        // add: the page's add button opens the form; both folders come from the choosers
        assertEquals(View.VISIBLE, main.v<View>(R.id.fab3).visibility)
        main.v<View>(R.id.fab3).performClick()
        form(main, R.id.save_folder_pair) { edit ->
            edit.v<View>(R.id.localFolder).performClick()
            // Picks the storage whose path is a prefix of the local folder, by its description,
            // then opens DCIM inside it.
            choose(edit, LocalDirChooser::class.java, StorageUtils.getStorages().first { local.path.startsWith(it.path) }.description, "DCIM")
            edit.v<View>(R.id.remoteFolder).performClick()
            choose(edit, RemoteDirChooser::class.java, main.getString(R.string.space_my_files), "Photos")
        }
        val saved = FolderPair.getAll().single()
        assertEquals(local.path, saved.localFolder)
        // The remote folder is stored as a path from the root, without the space entry chosen
        // first.
        assertEquals("/Photos", saved.remoteFolder)
        assertTrue(rows(main), rows(main).contains("DCIM"))

        // the pair is still there after a restart of the app
        app.pause().stop().destroy()
        app = openMainPage(R.id.navigation_folder_pairs)
        main = app.get()
        idleUntil("the saved pair") { rows(main).contains("DCIM") }

        // the free tier keeps one pair: the page hides its add button, the footer says so, adding opens no form
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotEquals(View.VISIBLE, main.v<View>(R.id.fab3).visibility)
        assertEquals(View.VISIBLE, main.v<View>(R.id.freeLimitMessage).visibility)
        main.v<View>(R.id.addFolderPairButton).performClick()
        main.v<View>(R.id.fab3).performClick()
        // Neither button may start an activity; a null here also shows that nothing was left
        // queued by earlier steps.
        assertNull(shadowOf(main).nextStartedActivityForResult)

        // edit: the form opens with the pair and saves the change
        firstRow(main).performClick()
        form(main, R.id.save_folder_pair) { edit ->
            assertEquals("/Photos", edit.v<TextView>(R.id.remoteFolder).text.toString())
            edit.v<TextView>(R.id.folderPairName).text = "Camera"
        }
        assertEquals("Camera", FolderPair.getAll().single().name)
        assertEquals("Camera", firstRow(main).v<TextView>(R.id.folderPairName).text.toString())
        // The pair keeps its id, so the edit updated it in place.
        assertEquals(saved.id, FolderPair.getAll().single().id)

        // remove
        firstRow(main).performClick()
        form(main, R.id.remove_folder_pair)
        assertTrue(FolderPair.getAll().isEmpty())
        // An item count of 2 with no DCIM row is what this test counts as the empty list.
        idleUntil("an empty list") { main.v<RecyclerView>(R.id.pairList).adapter!!.itemCount == 2 && !rows(main).contains("DCIM") }
    }

    @Test
    fun aFolderCheckThatEndsAfterAnEditLeavesTheEditedPairAlone() {
        val cloud = tmp.newFolder("cloud")
        val account = connectAccount(cloud)
        File(cloud, "me@example.com/Photos").mkdirs()
        val local = File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        // The stored pair points at a sibling of DCIM that is never created.
        FolderPair.savePairs(listOf(FolderPair(account).apply { localFolder = File(local.parent, "Gone").path; remoteFolder = "/Photos" }))
        val main = openMainPage(R.id.navigation_folder_pairs).get()
        val notFound = main.getString(R.string.folderNotFound)
        val page = main.supportFragmentManager.fragments.filterIsInstance<FolderPairsFragment>().single()
        // reload() runs on a worker thread and is joined; the wait that follows lets the main
        // looper show the not-found text.
        thread { page.reload() }.join()
        idleUntil("the missing folder") { rows(main).contains(notFound) }

        // the check that the app runs in the background again ends only after the pair was edited to an existing folder
        thread { page.reload() }.join()
        // The second reload has already returned, but anything it posted stays queued until
        // idle(), which runs only after the pair is saved with an existing folder.
        FolderPair.savePairs(listOf(FolderPair.getAll().single().apply { localFolder = local.path }))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rows(main), rows(main).contains("DCIM") && !rows(main).contains(notFound))
    }

    @Test
    fun remoteChooserAfterARestartKeepsTheAccountConnected() {
        // the app starts anew: the account and its session saved earlier, the cloud keeps that session
        val cloud = tmp.newFolder("cloud")
        // The cloud folder gets an account line, a session line and a nested remote folder before
        // anything reads it.
        File(cloud, "accounts.txt").writeText("me@example.com secret\n")
        File(cloud, "sessions.txt").writeText("saved-session me@example.com\n")
        File(cloud, "me@example.com/Photos/2024").mkdirs()
        System.setProperty("nz.pribenia.sdk.cloud", cloud.path)
        // The account saved in the app carries the same session key that the cloud keeps.
        MegaAccount().apply { accountId = "me@example.com"; userEmail = "me@example.com"; sessionKey = "saved-session" }.saveAccount()
        ShadowEnvironment.addExternalDir("sdcard")
        SyncSettings.getInstance().isFirstTime = false
        val main = openMainPage(R.id.navigation_folder_pairs).get()

        main.v<View>(R.id.fab3).performClick()
        val edit = Robolectric.buildActivity(FolderPairEditActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        edit.v<View>(R.id.remoteFolder).performClick()
        val chooser = choose(edit, RemoteDirChooser::class.java, main.getString(R.string.space_my_files), "Photos", "2024")
        // The root listing, cached under the empty path, holds exactly the two spaces, in this
        // order.
        assertEquals(listOf(main.getString(R.string.space_my_files), main.getString(R.string.space_shared)), chooser.entriesCache[""]!!.map { it.toString() })
        idleUntil("the chosen folder") { edit.v<TextView>(R.id.remoteFolder).text.toString() == "/Photos/2024" }
        // After browsing, the stored account must still hold the saved session key.
        assertEquals("saved-session", (CloudAccount.getAccounts().single() as MegaAccount).sessionKey)
    }
}
