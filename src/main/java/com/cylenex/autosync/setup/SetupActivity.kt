/*
 * Runs first-run setup as a chain of step fragments in setupContainer. It moves from one step to
 * the next only through EventBus events, which the steps, the account flow, the permission
 * delegate and TestFolderPairSetup post. The activity stays registered from onCreate to onDestroy,
 * so events still reach it while another screen, such as the pair form or the system permission
 * screen, is in front. The testPairPending flag is the only state the steps share; it carries a
 * test-pair request across the permission request. Every finishing path goes through finishSetup.
 */
package com.cylenex.autosync.setup

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.compat.CloudAccount
import app.compat.MegaSetupFragment
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.PermissionRequestDelegate
import com.cylenex.autosync.app.RemoteAccounts
import com.cylenex.autosync.folderpair.FolderPairEditActivity
import com.cylenex.autosync.sync.FolderPair
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * First-run setup: connect the cloud account, then a folder pair (a test pair after the storage
 * permission, the user's own, or none), then the main screen. Setup ends by clearing isFirstTime.
 */
class SetupActivity : BaseActivity() {
    /**
     * The delegate is created lazily, on its first use, once the activity exists.
     */
    private val permissions by lazy { PermissionRequestDelegate(this) }
    /**
     * This is true only while a test pair waits for storage permission. Both onResume and the
     * permission event check it, and startTestPair clears it, so the pair starts once whichever
     * path comes back first.
     */
    private var testPairPending = false

    /** The form for the user's own pair saves nothing itself: a saved pair (101) is stored here, as the pairs page does. */
    private val ownPairForm = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == 101) FolderPair.fromJson(result.data?.getStringExtra("folderPair"))?.let { FolderPair.savePairs(FolderPair.getAll() + it) }
        // Setup finishes after any result, including a cancelled form. The pair is saved only for
        // code 101 with a readable pair.
        finishSetup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_setup)
        setContentView(R.layout.setup_activity)
        EventBus.getDefault().register(this)
        // After a recreation the fragment manager restores the current step. Replacing it here
        // would send the user back to the first step.
        if (savedInstanceState == null) {
            // When no cloud account exists yet, the account sign-in step is shown. Otherwise the
            // flow starts straight at the connected step.
            show(if (CloudAccount.count() == 0) MegaSetupFragment() else SetupConnectedFragment())
        }
    }

    /** Android 11+ grants all-files access on a system screen that returns here without a result. */
    override fun onResume() {
        super.onResume()
        if (testPairPending && PermissionRequestDelegate.hasStoragePermissions()) startTestPair()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun show(step: Fragment) {
        // replace swaps out the previous step without adding a back-stack entry, so Back does not
        // return to an earlier step.
        supportFragmentManager.beginTransaction().replace(R.id.setupContainer, step).commit()
    }

    /**
     * Any account update, such as a finished sign-in, moves on to the connected step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountConnected(event: RemoteAccounts.AccountUpdatedEvent) = show(SetupConnectedFragment())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupFolderPair(event: SetupConnectedFragment.ConnectedEvent) = show(SetupFolderPairFragment())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupTestSyncPair(event: SetupFolderPairFragment.TestSyncPairEvent) {
        if (PermissionRequestDelegate.hasStoragePermissions()) {
            startTestPair()
        } else {
            // The flag is set before the dialog is shown. The grant may come back as a
            // StoragePermissionGrantedEvent or, after the system screen, through onResume.
            testPairPending = true
            permissions.showPermissionDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoragePermissionGranted(event: PermissionRequestDelegate.StoragePermissionGrantedEvent) {
        // A grant that is not tied to a pending test-pair request is ignored here.
        if (testPairPending) startTestPair()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupMyOwnFolderPair(event: SetupFolderPairFragment.MyOwnFolderPairEvent) =
        ownPairForm.launch(Intent(this, FolderPairEditActivity::class.java))

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupSkipFolderPair(event: SetupFolderPairFragment.SkipFolderPairEvent) = finishSetup()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupDone(event: TestFolderPairSetup.SetupDoneEvent) = finishSetup()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // this.permissions is the delegate; the plain name here refers to the parameter of the
        // same name.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun startTestPair() {
        // The flag is cleared first, so a second grant signal cannot start the pair again.
        testPairPending = false
        // When an account exists, TestFolderPairSetup later posts SetupDoneEvent, which leads to
        // finishSetup. With no account, setup finishes at once without a pair.
        CloudAccount.first()?.let { TestFolderPairSetup.start(it) } ?: finishSetup()
    }

    private fun finishSetup() {
        // The flag is cleared before leaving, so the next start opens MainActivity directly.
        settings().isFirstTime = false
        // NEW_TASK together with CLEAR_TASK empties the task, so Back from the main screen cannot
        // reach setup again.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
