package com.cylenex.autosync.dirchooser

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.cylenex.autosync.R
import com.cylenex.autosync.settings.SdCardAccessActivity
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.StorageUtils
import app.compat.ExternalStorage
import app.compat.StorageFile
import app.compat.StorageVolumeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

/**
 * Local folder chooser. Its root lists the storage volumes; opening a removable volume that the
 * app cannot write asks for SD-card access once.
 */
class LocalDirChooser : DirChooser() {
    private var volumes: List<StorageVolumeInfo> = emptyList()
    private var askedVolume: String? = null

    private val grantLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val root = askedVolume ?: return@registerForActivityResult
        result.data?.data?.let { SdCardAccessActivity.grant(this, root, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        volumes = StorageUtils.getStorages().filter { it.path != null }
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_choose_local_folder)
    }

    override fun rootPath() = ""

    private fun volumeOf(path: String) = volumes.find { path.equals(it.path, true) || path.startsWith(it.path + "/", true) }

    override suspend fun fetchEntries(path: String): DirListing = withContext(Dispatchers.IO) {
        val names: MutableList<Any> = if (path == rootPath()) {
            volumes.map { it.description }.toMutableList()
        } else {
            val dirs = StorageFile(path).listFiles()?.filter { it.isDirectory() }?.map { it.name }
                ?: return@withContext DirListing(path, null, getString(R.string.message_cannot_list_folder))
            (listOf("..") + dirs.sortedWith(String.CASE_INSENSITIVE_ORDER)).toMutableList()
        }
        entriesCache[path] = names
        DirListing(path, names, null)
    }

    override fun openEntry(name: String) {
        if (browserModel.path() != rootPath()) return super.openEntry(name)
        val volume = volumes.find { it.description == name } ?: return
        if (ExternalStorage.isUnwriteable(volume.path) && askedVolume != volume.path) {
            askedVolume = volume.path
            StorageUtils.showSdCardDialog(this, grantLauncher, volume.description)
        }
        browserModel.setPath(volume.path)
        updatePath(volume.path)
    }

    override fun createSubfolder(name: String?) {
        val folder = if (name == null) File(browserModel.path()) else File(browserModel.path(), name)
        lifecycleScope.launch { runCreateSubfolder(name, folder) }
    }

    override fun parentPath(): String {
        val path = browserModel.path()
        return if (volumes.any { path.equals(it.path, true) }) rootPath() else File(path).parent ?: rootPath()
    }

    override fun knownNames(): List<String> {
        if (browserModel.entries() == null) {
            browserModel.setEntries(FolderPair.getAll().map { it.localFolder.lowercase(Locale.getDefault()) }.toMutableList())
        }
        return browserModel.entries()!!
    }

    override fun isNavigable(path: String) = path == rootPath() || volumeOf(path) != null && StorageFile(path).isFolderReadable()

    override fun isSelectable(path: String) = path != rootPath() && StorageFile(path).isFolderReadable()

    override fun doSelect(view: View?) {
        setResult(RESULT_OK, Intent().putExtra("selectedDir", browserModel.path()))
        finish()
    }
}
