/*
 * Creates a local folder and a matching cloud folder, saves a two-way pair between them on a
 * background thread, and reports back through EventBus. start() registers this object, the worker
 * posts TestFolderPairCreatedEvent, and the subscriber delivers it on the main thread,
 * unregisters, and posts SetupDoneEvent for SetupActivity. The event is posted whether the work
 * succeeded or failed, so setup always moves on.
 */
package com.cylenex.autosync.setup

import android.os.Environment
import app.compat.AppContext
import app.compat.CloudAccount
import app.compat.Logger2
import app.compat.TaskRunner
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMethod
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/** Makes a two-way test folder pair: a local folder and a cloud folder of the same name. */
object TestFolderPairSetup {
    class TestFolderPairCreatedEvent(val folderPair: FolderPair?)
    class SetupDoneEvent

    fun start(account: CloudAccount) {
        val bus = EventBus.getDefault()
        // EventBus rejects registering the same subscriber twice, so a repeated start() skips
        // registration.
        if (!bus.isRegistered(this)) bus.register(this)
        TaskRunner.execute {
            // The pair stays null if any step below throws, and the event then carries null.
            var pair: FolderPair? = null
            try {
                val name = AppContext.get().getString(R.string.test_folder_name)
                val local = File(Environment.getExternalStorageDirectory(), name)
                local.mkdirs()
                // The cloud folder is created at the account root, under the same name as the
                // local folder.
                account.remoteConnection.createFolder("/$name")
                pair = FolderPair(account).apply {
                    this.name = name
                    localFolder = local.path
                    remoteFolder = "/$name"
                    syncMethod = SyncMethod.TWO_WAY
                    enabled = true
                }
                // The new pair is appended to the saved pairs, and the pairs already saved are
                // kept.
                FolderPair.savePairs(FolderPair.getAll() + pair)
            } catch (e: Exception) {
                Logger2.error("Can't create the test folder pair", e)
            }
            // This is posted after both success and failure, so setup never waits forever.
            bus.post(TestFolderPairCreatedEvent(pair))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTestFolderPairCreated(event: TestFolderPairCreatedEvent) {
        // Unregistering first means a later start() registers again cleanly.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(SetupDoneEvent())
    }
}
