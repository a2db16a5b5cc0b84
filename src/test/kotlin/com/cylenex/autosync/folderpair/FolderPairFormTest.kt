/*
 * Opens FolderPairEditActivity empty under Robolectric with one stored account and checks the
 * form's validation. It requires both folders and refuses a pair matching a stored one. It offers
 * every sync method for a writable local folder and keeps a new pair new across recreation.
 * Folders are chosen through pick, which clicks a field and answers the chooser it started with an
 * OK result. The account cache is emptied before and after each test. saveFolderPair either leaves
 * the form open or finishes it with the pair as JSON in the result intent.
 */
package com.cylenex.autosync.folderpair

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import app.compat.AppRegistry
import com.cylenex.autosync.R
import com.cylenex.autosync.idleUntil
import com.cylenex.autosync.v
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMethod
import com.cylenex.mega.MegaAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The folder pair form's own checks. */
@RunWith(RobolectricTestRunner::class)
class FolderPairFormTest {
    /**
     * Created by openForm so that the form sees an existing, writable local folder.
     */
    private val local = File(Environment.getExternalStorageDirectory(), "Music")
    private lateinit var form: FolderPairEditActivity

    @Before
    fun openForm() {
        local.mkdirs()
        AppRegistry.storeAccounts(emptyList()) // the account cache is static and outlives a test
        AppRegistry.updateAccount(MegaAccount().apply { accountId = "me@example.com" })
        // setup() drives the activity through its start to the resumed state.
        form = Robolectric.buildActivity(FolderPairEditActivity::class.java, Intent()).setup().get()
        idleUntil { true }
    }

    @After
    fun forgetAccount() = AppRegistry.storeAccounts(emptyList())

    /** Answers the chooser that the click on [field] started with [dir], as the chooser does. */
    private fun pick(field: Int, dir: String) {
        form.v<View>(field).performClick()
        // Reading the next started activity removes it from the shadow's queue, so each pick
        // answers the chooser started by its own click.
        val started = shadowOf(form).nextStartedActivityForResult.intent
        shadowOf(form).receiveResult(started, Activity.RESULT_OK,
            Intent().putExtra("selectedDir", dir).putExtra("currentAccountId", "me@example.com"))
        idleUntil { true }
    }

    private fun visible(id: Int) = form.v<View>(id).visibility == View.VISIBLE

    @Test
    fun emptyFoldersAreRequired() {
        form.saveFolderPair(null)
        val required = form.getString(R.string.field_required)
        assertEquals(required, form.v<TextView>(R.id.localFolder).error?.toString())
        assertEquals(required, form.v<TextView>(R.id.remoteFolder).error?.toString())
        assertFalse(form.isFinishing)
    }

    @Test
    fun aSecondPairWithTheSameFoldersIsRefused() {
        // The stored pair uses the same local and remote folders that the picks below choose.
        FolderPair.savePairs(listOf(FolderPair(AppRegistry.getAccounts().first()).apply {
            localFolder = local.path
            remoteFolder = "/Music"
        }))
        pick(R.id.localFolder, local.path)
        pick(R.id.remoteFolder, "/Music")
        assertTrue(visible(R.id.folderPairAlreadyConfiguredError))
        form.saveFolderPair(null)
        assertFalse(form.isFinishing)
    }

    @Test
    fun aWritableFolderOffersEveryMethod() {
        pick(R.id.localFolder, local.path)
        assertFalse(visible(R.id.unwriteableFolderError))
        val methods = form.v<Spinner>(R.id.syncMethodSpinner)
        // Seven methods are offered; index 1 is then chosen and later read back as UPLOAD_ONLY.
        assertEquals(7, methods.adapter.count)
        methods.setSelection(1)
        pick(R.id.remoteFolder, "/Music")
        form.saveFolderPair(null)
        // A successful save leaves the pair as JSON in the result intent's folderPair extra.
        val saved = FolderPair.fromJson(shadowOf(form).resultIntent.getStringExtra("folderPair"))!!
        assertEquals(SyncMethod.UPLOAD_ONLY, saved.syncMethod)
        assertEquals(local.path, saved.localFolder)
    }

    @Test
    fun aNewPairStaysNewThroughARotation() {
        // The controller is kept so that the same activity can be recreated as a rotation would
        // recreate it.
        val rotated = Robolectric.buildActivity(FolderPairEditActivity::class.java, Intent()).setup()
        form = rotated.get()
        pick(R.id.localFolder, local.path)
        form = rotated.recreate().get()
        idleUntil { true }
        val menu = MenuBuilder(form).also { form.onCreateOptionsMenu(it) }
        // No remove item in the menu shows that the recreated form still treats the pair as new.
        assertEquals(null, menu.findItem(R.id.remove_folder_pair))
        // the folder picked before the rotation is still an unsaved edit
        assertTrue(form.finishOnHome())
        // finishOnHome returning true while the form stays open is what the test expects for an
        // unsaved edit.
        assertFalse(form.isFinishing)
    }
}
