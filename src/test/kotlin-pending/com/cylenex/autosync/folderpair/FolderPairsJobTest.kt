package com.cylenex.autosync.folderpair

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.compat.AppRegistry
import com.cylenex.autosync.R
import com.cylenex.autosync.dirchooser.DirChooser
import com.cylenex.autosync.dirchooser.LocalDirChooser
import com.cylenex.autosync.dirchooser.RemoteDirChooser
import com.cylenex.autosync.idleUntil
import com.cylenex.autosync.v
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.StorageUtils
import com.cylenex.mega.MegaAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Issue 5's job: add a pair through the form and both choosers, the free tier's limit, edit, remove. */
@RunWith(RobolectricTestRunner::class)
class FolderPairsJobTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var host: AppCompatActivity
    private lateinit var local: File

    @Before
    fun connectAccount() {
        val cloud = tmp.newFolder("cloud")
        File(cloud, "accounts.txt").writeText("me@example.com secret\n")
        File(cloud, "me@example.com/Photos").mkdirs()
        System.setProperty("nz.pribenia.sdk.cloud", cloud.path)
        val account = MegaAccount()
        account.accountId = "me@example.com"
        account.remoteConnection.login("me@example.com", "secret", null)
        AppRegistry.updateAccount(account)
        local = File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun showList(): RecyclerView {
        host.supportFragmentManager.fragments.forEach { host.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FolderPairsFragment()).commitNow()
        idleUntil { true }
        return host.v(R.id.pairList)
    }

    /** Runs the chooser that [from] started, opens [names] one after another and selects the folder. */
    private fun <T : DirChooser> choose(from: Activity, type: Class<T>, vararg names: String) {
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        val chooser = Robolectric.buildActivity(type, started.intent).setup().get()
        for (name in names) {
            idleUntil("entry $name") { chooser.binding!!.list.adapter?.let { a -> (0 until a.count).any { a.getItem(it) == name } } == true }
            chooser.openEntry(name)
        }
        idleUntil("listing") { chooser.binding!!.list.adapter != null && chooser.binding!!.selectButton.isEnabled }
        chooser.binding!!.selectButton.performClick()
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).resultIntent)
    }

    private fun editResult(list: RecyclerView, edit: FolderPairEditActivity, started: Intent) {
        shadowOf(host).receiveResult(started, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idleUntil { true }
        list.adapter!!.notifyDataSetChanged()
        idleUntil { true }
    }

    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).joinToString(" / ") { i ->
        list.getChildAt(i).findViewById<TextView>(R.id.folderPairLocalFolder)?.text?.toString() ?: "-"
    }

    @Test
    fun addLimitEditRemove() {
        var list = showList()
        host.v<android.view.View>(R.id.addFolderPairButton).performClick()
        var started = shadowOf(host).nextStartedActivityForResult.intent
        var edit = Robolectric.buildActivity(FolderPairEditActivity::class.java, started).setup().get()
        edit.v<android.view.View>(R.id.localFolder).performClick()
        choose(edit, LocalDirChooser::class.java, StorageUtils.getStorages().first { local.path.startsWith(it.path) }.description, "DCIM")
        edit.v<android.view.View>(R.id.remoteFolder).performClick()
        choose(edit, RemoteDirChooser::class.java, host.getString(R.string.space_my_files), "Photos")
        edit.saveFolderPair(null)
        assertTrue(edit.isFinishing)
        editResult(list, edit, started)
        val saved = FolderPair.getAll().single()
        assertEquals(local.path, saved.localFolder)
        assertEquals("/Photos", saved.remoteFolder)
        assertTrue(rowTexts(list), rowTexts(list).contains("DCIM"))

        // the list comes back after a restart of the page
        list = showList()
        assertEquals(3, list.adapter!!.itemCount)

        // the free tier keeps one pair: the footer offers the upgrade and adding does nothing
        assertEquals(android.view.View.VISIBLE, host.v<android.view.View>(R.id.freeLimitMessage).visibility)
        (host.supportFragmentManager.fragments.single() as FolderPairsFragment).onAddFolderPairAction(null)
        assertNull(shadowOf(host).nextStartedActivityForResult)

        // edit: the form opens with the pair and saves the change
        list.getChildAt(1).v<android.view.View>(R.id.itemLayout).performClick()
        started = shadowOf(host).nextStartedActivityForResult.intent
        edit = Robolectric.buildActivity(FolderPairEditActivity::class.java, started).setup().get()
        idleUntil { true }
        assertEquals("/Photos", edit.v<TextView>(R.id.remoteFolder).text.toString())
        edit.v<TextView>(R.id.folderPairName).text = "Camera"
        edit.saveFolderPair(null)
        editResult(list, edit, started)
        assertEquals("Camera", FolderPair.getAll().single().name)
        assertEquals(saved.id, FolderPair.getAll().single().id)

        // remove
        list.getChildAt(1).v<android.view.View>(R.id.itemLayout).performClick()
        started = shadowOf(host).nextStartedActivityForResult.intent
        edit = Robolectric.buildActivity(FolderPairEditActivity::class.java, started).setup().get()
        edit.removeFolderPair(null)
        editResult(list, edit, started)
        assertTrue(FolderPair.getAll().isEmpty())
        assertEquals(2, list.adapter!!.itemCount)
    }
}
