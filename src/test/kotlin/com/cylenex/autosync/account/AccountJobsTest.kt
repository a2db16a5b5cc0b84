/*
 * Drives the account screens end to end under Robolectric. Each test writes accounts.txt into a
 * temp folder through cloud(), starts screens with start(), fills the log-in form with submit(),
 * and polls with waitFor() while log-in work finishes off the main thread. Robolectric only
 * records an activity that was asked to start, so the tests read that intent from the application
 * shadow and pass results back with receiveResult. The static account cache and the process-wide
 * EventBus carry over between tests, so the @Before step resets both before each test.
 */
package com.cylenex.autosync.account

import android.app.Activity
import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.content.Intent
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import app.compat.AppRegistry
import app.compat.CloudAccount
import com.cylenex.autosync.R
import com.cylenex.autosync.folderpair.FolderPairEditActivity
import com.cylenex.autosync.settings.AccountEditActivity
import com.cylenex.autosync.settings.AccountListActivity
import com.cylenex.autosync.settings.ConnectAccountActivity
import com.cylenex.autosync.setup.SetupActivity
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.Utils
import com.cylenex.mega.MegaLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The account jobs end to end: first-run setup, log-in, adding an account, managing accounts. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /** The account list is cached statically, and Robolectric keeps statics between tests. */
    @Before
    fun noAccounts() {
        // Clears the cached list, so getAccounts().single() in a test sees only the account that
        // test logs in.
        AppRegistry.storeAccounts(emptyList())
        // Runs before each test so that subscribers in MAIN mode receive events again after an
        // earlier test left the bus's poster stuck.
        unstickEventBus()
    }

    /**
     * A getter, so each use reads the application Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Covers setup's connect button, then log-in, then setup's folder-pair step twice: once with
     * the test pair after a round trip for all-files access, and once with the user's own pair
     * returned from the edit form.
     */
    @Test
    fun setupLeadsToLoginThenToAFolderPair() {
        val setup = start(SetupActivity::class.java)
        setup.v<android.view.View>(R.id.connectView).performClick()
        // Robolectric only records this start, so the test builds MegaLoginActivity itself from
        // the recorded intent.
        val loginIntent = shadowOf(app).nextStartedActivity
        assertEquals(MegaLoginActivity::class.java.name, loginIntent.component?.className)
        // Written after the setup screen opened but before the log-in form is submitted, so log-in
        // reads this folder.
        cloud("eve@example.org pw")
        val login = start(MegaLoginActivity::class.java, loginIntent)
        login.submit("eve@example.org", "pw")
        // Log-in finishes in the background; waitFor keeps idling the main looper until the screen
        // finishes.
        waitFor { login.isFinishing }

        // The main screen that log-in opens sends the user back to setup, now at its folder-pair step.
        ShadowEnvironment.addExternalDir("sdcard")
        // Sets the app-op that isExternalStorageManager reads for this app, so the test can deny
        // all-files access and later grant it.
        val allFilesAccess = { mode: Int -> shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode("android:manage_external_storage", Process.myUid(), app.packageName, mode) }
        // Denied at first, so choosing the test pair has to go through the permission dialog.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        // Clicks next and then the given choice, idling the looper after each click so that
        // click's work has run before the next one.
        fun choose(step: SetupActivity, choice: Int) = listOf(R.id.nextButton, choice).forEach { step.v<android.view.View>(it).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        val again = Robolectric.buildActivity(SetupActivity::class.java).setup()
        choose(again.get(), R.id.testPairButton)
        // The dialog's positive button must open the system's all-files-access screen, which the
        // next line checks.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.dialogPositive)!!.performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).nextStartedActivity.action)
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        // Pausing and resuming stands for the return from the settings screen; access is now
        // allowed, so setup carries on and finishes.
        again.pause().resume() // back from the system screen with access: setup goes on with the test pair
        waitFor { again.get().isFinishing }
        // Exactly one pair, named with the app's test folder string, shows the test pair was saved
        // exactly once.
        assertEquals(listOf(app.getString(R.string.test_folder_name)), FolderPair.getAll().map { it.name })

        // A third setup run, this time taking the own-pair option, which opens the folder-pair
        // edit form.
        val own = start(SetupActivity::class.java)
        choose(own, R.id.ownPairButton)
        val form = shadowOf(app).nextStartedActivity
        assertEquals(FolderPairEditActivity::class.java.name, form.component?.className)
        // Returns a result as the form would, with request code 101 and a pair bound to the first
        // account serialized under the folderPair extra; setup must accept this, since it is
        // expected to finish with Mine saved.
        shadowOf(own).receiveResult(form, 101, Intent().putExtra("folderPair", FolderPair(CloudAccount.first()).apply { name = "Mine" }.toJson()))
        assertTrue(own.isFinishing)
        // last(), because the test pair from the step above is still saved ahead of this one.
        assertEquals("Mine", FolderPair.getAll().last().name)
    }

    @Test
    fun logInConnectsAccountWithQuotaFromCloudFolder() {
        cloud("ann@example.org secret - 1G", files = 4096)
        val login = start(MegaLoginActivity::class.java)
        login.submit("ann@example.org", "secret")
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val account = CloudAccount.getAccounts().single()
        assertEquals("ann@example.org", account.userEmail)
        assertEquals(1L shl 30, account.totalQuota)
        assertEquals(4096L, account.usedQuota)
        assertTrue(account.isConnected())
    }

    @Test
    fun addAccountThroughProviderList() {
        cloud("cid@example.org pw - 2G", files = 10)
        val connect = start(ConnectAccountActivity::class.java)
        val list = connect.v<ListView>(R.id.cloudList)
        // The shadow fills the list's rows from its adapter, so row 0 can be clicked without a
        // layout pass.
        shadowOf(list).populateItems()
        shadowOf(list).performItemClick(0)
        val loginIntent = shadowOf(app).nextStartedActivity
        val login = start(MegaLoginActivity::class.java, loginIntent)
        login.submit("cid@example.org", "pw")
        waitFor { login.isFinishing }
        // Robolectric does not route the log-in result back, so the test hands the same result
        // code and intent to the connect screen.
        shadowOf(connect).receiveResult(loginIntent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        waitFor { connect.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(connect).resultCode)
        val account = CloudAccount.getAccounts().single()
        assertEquals("cid@example.org", account.userEmail)
        // Used quota equals the 10 bytes that cloud() wrote for this account.
        assertEquals(10L, account.usedQuota)
    }

    @Test
    fun manageAccountsShowsQuotaEditsAndRemoves() {
        cloud("dee@example.org pw - 1G", files = 2048)
        val login = start(MegaLoginActivity::class.java)
        login.submit("dee@example.org", "pw")
        waitFor { login.isFinishing }
        // The id is kept because the account is looked up by it after the rename and again after
        // the removal.
        val id = CloudAccount.getAccounts().single().accountId

        val accounts = start(AccountListActivity::class.java)
        val rows = accounts.v<android.view.ViewGroup>(R.id.accountList)
        // One row per stored account; only the account just logged in exists, since @Before
        // emptied the cache.
        assertEquals(1, rows.childCount)
        val texts = texts(rows)
        assertTrue(texts.toString(), texts.contains("dee@example.org"))
        // A single text must hold both formatted sizes: 2048 bytes used out of 1 shl 30 in total.
        assertTrue(texts.toString(), texts.any { it.contains(Utils.formatSize(2048)) && it.contains(Utils.formatSize(1L shl 30)) })

        assertTrue(texts.toString(), texts.contains(app.getString(R.string.label_edit))) // the options button's word
        // The options button must start the edit screen with this row's account id in
        // EXTRA_ACCOUNT_ID, which the next lines check.
        rows.getChildAt(0).findViewById<android.view.View>(R.id.accountOptionsButton)!!.performClick()
        val editIntent = shadowOf(app).nextStartedActivity
        assertEquals(id, editIntent.getStringExtra(AccountEditActivity.EXTRA_ACCOUNT_ID))
        val edit = start(AccountEditActivity::class.java, editIntent)
        edit.v<android.widget.EditText>(R.id.accountName).setText("Work")
        shadowOf(edit).clickMenuItem(R.id.save)
        // Saving reports ACCOUNT_MODIFIED and writes the new name into the stored account.
        assertEquals(AccountEditActivity.ACCOUNT_MODIFIED, shadowOf(edit).resultCode)
        assertEquals("Work", CloudAccount.findById(id)!!.accountName)

        // A second edit screen, built from a copy of the same intent, is used for the delete.
        val remove = start(AccountEditActivity::class.java, Intent(editIntent))
        shadowOf(remove).clickMenuItem(R.id.delete)
        // The delete result is passed on to the list screen; waitFor then polls until its rows are
        // gone.
        shadowOf(accounts).receiveResult(editIntent, shadowOf(remove).resultCode, shadowOf(remove).resultIntent)
        waitFor { rows.childCount == 0 }
        assertNull(CloudAccount.findById(id))
    }

    /**
     * Gathers the text of every TextView under view, depth first in child order, and other leaf
     * views add nothing. Buttons and EditTexts are TextViews, so their words are included.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
