package app.compat

import androidx.documentfile.provider.DocumentFile

/**
 * createFile returns null when the provider refuses to create the document.
 */
object DocumentUtils {
    /** Creates an empty document named exactly [name] (no extension added for a MIME type). */
    fun createFile(parent: DocumentFile, name: String): DocumentFile? = parent.createFile("application/octet-stream", name)
}
typealias DocumentCreator = DocumentUtils
