/*
 * Creates a folder off the main thread, then keeps the chooser's cached listing and shown path in
 * step with the result. On failure it warns the user and, for an unnamed request, falls back to
 * the root path.
 */
package com.cylenex.autosync.dirchooser

import android.widget.Toast
import com.cylenex.autosync.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.compat.StorageFile
import java.io.File

internal suspend fun LocalDirChooser.runCreateSubfolder(name: String?, folder: File) {
    val success = withContext(Dispatchers.IO) { StorageFile(folder).mkdirs() }
    if (success) {
        // A non-null name is added once to the cached listing of the current path; if that path
        // has no cached listing, nothing is added.
        if (name != null) {
            val children = entriesCache[browserModel.path()]
            if (children != null && children.contains(name).not()) {
                children.add(name)
                // ".." sorts as an empty name, i.e. first
                children.sortWith { o1, o2 ->
                    val firstEntry = if (o1 == "..") "" else o1
                    val secondEntry = if (o2 == "..") "" else o2
                    firstEntry.toString().compareTo(secondEntry.toString(), ignoreCase = true)
                }
            }
        }
        // Navigation to the new folder happens whether or not a name was given.
        browserModel.setPath(folder.path)
        updatePath(browserModel.path())
    } else {
        Toast.makeText(this, R.string.createFolderFailed, Toast.LENGTH_LONG).show()
        if (name == null) {
            browserModel.setPath(rootPath())
            updatePath(browserModel.path())
        }
    }
}
