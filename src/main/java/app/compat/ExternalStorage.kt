package app.compat

import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.StorageUtils
import java.io.File

/** Removable storage (SD cards, USB drives) and whether the app can write to it. */
object ExternalStorage {
    /** Root paths of all removable volumes, USB drives included. */
    fun getStorageRoots(): List<String> = StorageUtils.getStorages().filter { it.isRemovable && it.path != null }.map { it.path }

    /**
     * Same as getStorageRoots, but with USB drives left out.
     */
    fun getSdCardRoots(): List<String> = StorageUtils.getStorages().filter { it.isRemovable && !it.isUsb && it.path != null }.map { it.path }

    fun sdCardPath(): String? = getSdCardRoots().firstOrNull()

    /**
     * Matches the root itself or a path under it, ignoring case. The "/" keeps root "/storage/AB"
     * from matching "/storage/ABC/x".
     */
    private fun rootOf(path: String): String? = getStorageRoots().find { path.equals(it, true) || path.startsWith("$it/", true) }

    fun isOnSdCard(path: String): Boolean = rootOf(path) != null

    /** On removable storage that java.io cannot write and for which no SAF access was granted. */
    fun isUnwriteable(path: String): Boolean {
        val root = rootOf(path) ?: return false
        // A path counts as writeable if java.io can write its root or a SAF grant exists. Paths
        // not on removable storage returned false above.
        return !File(root).canWrite() && SyncSettings.getInstance().getSdCardUri(root) == null
    }

    fun createFile(file: StorageFile): Boolean = file.createNewFile()
}
