package app.compat

import android.os.FileObserver
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Watches the local folders of the pairs that upload instantly: a file written or moved into one
 * joins SyncState's instant upload queue, which the scheduler hands to an instant upload sync.
 */
object WatcherManager {
    class UpdateWatchersEvent

    private val watchers = HashMap<String, FileObserver>()

    /** Follows the folder pairs again (after they or the instant upload setting changed). */
    fun postUpdate() {
        // Registration happens at most once, before the first post. Without it, updateWatchers
        // would never receive the event.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        EventBus.getDefault().post(UpdateWatchersEvent())
    }

    /**
     * This runs on EventBus's background thread, because walking every local folder tree can take
     * long.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun updateWatchers(event: UpdateWatchersEvent) {
        val folders = FolderPair.getPairsWithValidAccount()
            .filter { it.enabled && it.syncMethod.canUpload() && it.effectiveAutosyncEnabled() && it.effectiveInstantUploadEnabled() }
            .flatMap { pair -> File(pair.localFolder).walkTopDown().onEnter { !it.name.startsWith(".") }.filter { it.isDirectory }.map { it.path }.toList() }
            .toSet()
        synchronized(watchers) {
            // Watchers for folders no longer listed are stopped and dropped. Folders still listed
            // keep their running watcher.
            watchers.keys.filter { it !in folders }.forEach { watchers.remove(it)?.stopWatching() }
            for (folder in folders) {
                if (folder !in watchers) watchers[folder] = watcher(folder).also { it.startWatching() }
            }
        }
    }

    /**
     * Only finished writes and files moved in are reported, not files still being written.
     */
    private fun watcher(folder: String) = object : FileObserver(File(folder), CLOSE_WRITE or MOVED_TO) {
        override fun onEvent(event: Int, path: String?) {
            // The path is relative to the watched folder. Events without a path are ignored.
            val file = StorageFile(File(folder, path ?: return))
            if (!FolderPair.isFileUploadable(file)) return
            val queue = SyncState.instance.instantUploadQueue
            // SyncService reads and removes entries under this same lock.
            synchronized(queue) { queue.add(file.path) }
            SyncScheduler.postUpdateInstantUploads()
        }
    }
}
