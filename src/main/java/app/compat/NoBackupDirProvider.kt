/*
 * Returns the Context's no-backup files directory, which Android excludes from automatic backup.
 */
package app.compat

import android.content.Context
import java.io.File

@VersionGuard
object NoBackupDirProvider {
    @RequiresApiLevel
    fun getNoBackupDir(context: Context): File {
        return context.noBackupFilesDir
    }
}
