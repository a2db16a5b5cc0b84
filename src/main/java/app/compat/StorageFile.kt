package app.compat

import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.documentfile.provider.DocumentFile
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Compat replacement for java.io.File when using a file path which exists
 * in the local "normal" file system, and a DocumentFile (with associated
 * ContentResolver and Uri) when using a path which isn't in the local
 * file system directly (probably an SD-Card Uri under SAF)
 *
 * Case-insensitive: For existing files, this matches the file
 * (or first matching folder) with the provided name.
 */
class StorageFile private constructor(
        path: String,
        private var file: File?,
        private var documentFile: DocumentFile?,
) {
    @get:JvmName("pathValue")
    var path: String = path
        private set

    /*
     * Internal data
     */
    private var cachedIsFile: Boolean? = null
    /**
     * Cached after the first call and refreshed only when this object creates or renames, so a later
     * create or delete through another object is not seen by this one.
     */
    private var cachedIsDirectory: Boolean? = null
    /**
     * Set only when a lookup found nothing, so a missing document is not searched again;
     * openOutputStream resets it after creating one.
     */
    private var documentLookedUp: Boolean = false

    /**
     * Instantiate StorageFile with a File
     */
    constructor(file: File) : this(
            path = file.path,
            file = file,
            documentFile = null as DocumentFile?
    ) {
        // Outside protected storage the File is used exactly as given, with no case matching.
        if (isUnderProtectedStorage(path)) {
            // Such a path has no usable File, so every operation falls through to the DocumentFile
            // branch.
            if (isNotReadableSyncFolder(path)) {
                // Special case, we can't really use the File object
                this.file = null
            } else {
                // Always create a case-insensitive File
                val caseFile = resolveCaseInsensitive(file)
                // The path is replaced by the matched on-disk casing, so getPath and child paths
                // use the real names.
                this.path = caseFile.path
                this.file = caseFile
            }
        }
    }

    /**
     * Instantiate StorageFile with a path
     */
    constructor(path: String) : this(File(path))

    /**
     * Instantiate StorageFile with a path and its File
     */
    private constructor(path: String, file: File) : this(
            path = path,
            file = file,
            documentFile = null
    )

    /**
     * Instantiate StorageFile with just a DocumentFile
     */
    private constructor(path: String, documentFile: DocumentFile) : this(
            path = path,
            file = null,
            documentFile = documentFile
    ) {
        // Always cache the found DocumentFile
        putCachedDocument(path, documentFile)

        // We still need a file although it might not exist
        file = if (isNotReadableSyncFolder(path)) {
            // A null file makes exists, length and the streams go through the DocumentFile instead
            // of java.io.
            null
        } else {
            File(path)
        }
    }

    /**
     * Resolve a case-insensitive [java.io.File], returns an existing
     * file even if its the case insensitive name.
     *
     * From the first missing segment on, the remaining segments are used as given.
     */
    private fun resolveCaseInsensitive(file: File): File {
        // Drops the leading slash so splitting does not yield an empty first segment; this assumes
        // an absolute path.
        val absolutePath = file.absolutePath.substring(1)
        val parts = absolutePath.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
        var currentFile = File("/")
        var mustCreate = false
        for (i in parts.indices) {
            val component = parts[i]
            if (mustCreate) {
                currentFile = File(currentFile, component)
                continue
            }

            // Takes the first case-insensitive match; if several names differ only by case, which
            // one wins depends on the listing order.
            val files = currentFile.list { _, name -> name.equals(component, ignoreCase = true) }
            currentFile = if (files == null || files.isEmpty()) {
                // Once a segment is missing nothing below it can exist, so the rest is appended
                // without further listing.
                mustCreate = true
                File(currentFile, component)
            } else {
                File(currentFile, files[0])
            }
        }
        return currentFile
    }

    /**
     * Resolve a path against a DocumentFile base folder.
     */
    private fun getDocumentFile(): DocumentFile? {
        if (documentFile == null && !documentLookedUp) {
            if (isUnderProtectedStorage(path)) {
                documentFile = resolveDocument(path)
                // The flag is set only on a miss; a hit is kept in documentFile, which already
                // stops further lookups.
                documentLookedUp = documentFile == null

                // Always cache the found DocumentFile
                if (documentFile != null) {
                    putCachedDocument(path, documentFile!!)
                }
            }
        }

        return documentFile
    }

    // The members below in the other forms that callers use
    @get:JvmName("fullPathValue") val fullPath: String get() = path
    @get:JvmName("nameValue") val name: String get() = getName()
    @get:JvmName("parentValue") val parent: String get() = getParent()
    @get:JvmName("isFileValue") val isFile: Boolean get() = isFile()
    @get:JvmName("isDirectoryValue") val isDirectory: Boolean get() = isDirectory()
    @get:JvmName("isDotFileValue") val isDotFile: Boolean get() = isDotFile()
    @get:JvmName("canReadValue") val canRead: Boolean get() = canRead()
    val parentPath: String get() = getParent()
    val absolutePath: String get() = File(path).absolutePath
    val fileLength: Long get() = length()
    fun getDisplayPath(): String = path
    fun parentFile(): StorageFile = getParentFile()
    fun listMatchingFiles(filter: StorageFileFilter): Array<StorageFile>? = listFiles(filter)
    fun isFolderReadable(): Boolean = isDirectory() && canRead()

    fun setLastModified(timestamp: Long): Boolean {
        return file?.setLastModified(timestamp) ?: false
    }

    fun canRead(): Boolean {
        // Returns false when there is neither a File nor a resolvable document.
        return file?.canRead() ?: getDocumentFile()?.canRead() == true
    }

    fun createNewFile(): Boolean {
        var success = false
        if (!exists()) {
            try {
                // Use openOutputStream to create the empty file
                openOutputStream().close()
                success = true
            } catch (e: Exception) {
                Logger.error("Can't create new empty file {}", path, e)
            }
        }

        return success
    }

    fun delete(): Boolean {
        // A missing target counts as deleted, so deleting twice still succeeds.
        if (!exists()) {
            return true
        }

        var success = false
        if (getDocumentFile() != null) {
            try {
                // A non-empty document folder is left alone and false is returned, matching
                // File.delete, which does not delete non-empty folders.
                if (!getDocumentFile()!!.isDirectory() || getDocumentFile()!!.listFiles().isEmpty()) {
                    success = getDocumentFile()!!.delete()
                }
            } catch (e: Exception) {
                Logger.error("Can't delete file {}", path, e)
            }
        } else if (file != null) {
            success = file!!.delete()
        }

        return success
    }

    fun exists(): Boolean {
        // With a File present its answer is final, even if it is false; the document is consulted
        // only when file is null.
        return file?.exists() ?: getDocumentFile()?.exists() == true
    }

    fun getPath(): String {
        return path
    }

    /**
     * @return The last segment of the path
     */
    fun getName(): String {
        return File(path).name
    }

    fun getParent(): String {
        return if (file != null) file!!.parent else File(path).parent
    }

    fun getParentFile(): StorageFile {
        return when {
            // Throws at the filesystem root, where parentFile is null.
            file != null -> StorageFile(file!!.parentFile!!.path, file!!.parentFile!!)
            documentFile != null -> StorageFile(File(path).parent!!, documentFile!!.parentFile!!)
            else -> StorageFile(File(path).parent!!)
        }
    }

    fun getFullPath(): String {
        return path
    }

    fun isDirectory(): Boolean {
        // The first answer is cached for the object's lifetime, so a type change on disk is not
        // reflected.
        if (cachedIsDirectory == null) {
            cachedIsDirectory = if (file != null) {
                file!!.isDirectory
            } else if (getDocumentFile() != null) {
                getDocumentFile()!!.isDirectory
            } else {
                false
            }
        }
        return cachedIsDirectory!!
    }

    fun isFile(): Boolean {
        if (cachedIsFile == null) {
            cachedIsFile = if (file != null) {
                file!!.isFile
            } else if (getDocumentFile() != null) {
                getDocumentFile()!!.isFile
            } else {
                false
            }
        }
        return cachedIsFile!!
    }

    fun isDotFile(): Boolean {
        return getName().startsWith(".")
    }

    fun lastModified(): Long {
        if (file != null) {
            return file!!.lastModified()
        }

        if (getDocumentFile() != null) {
            return getDocumentFile()!!.lastModified()
        }

        return 0
    }

    fun length(): Long {
        if (file != null) {
            return file!!.length()
        }

        if (getDocumentFile() != null) {
            return getDocumentFile()!!.length()
        }

        // -1 means neither backing is available, as opposed to 0 for an empty file.
        return -1L
    }

    fun listFiles(filter: StorageFileFilter? = null): Array<StorageFile>? {
        if (!isDirectory()) {
            return null
        }

        if (file != null) {
            val files = file!!.listFiles() ?: return null

            val result = ArrayList<StorageFile>()
            for (item in files) {
                // Children keep this object's path as prefix, so the case-resolved names carry
                // down the tree.
                val documentFile = StorageFile("$path/${item.name}", item)

                // Check if the child file is NFC normalized and log if not
                if (!Normalizer.isNormalized(item.name, Normalizer.Form.NFC)) {
                    Logger.warn("Local filename is not NFC-normalized: {}", item.path)
                }

                if (filter == null || filter.accept(documentFile)) {
                    result.add(documentFile)
                }
            }
            return result.toTypedArray()
        }

        if (getDocumentFile() != null) {
            val files = getDocumentFile()!!.listFiles()
            val result = ArrayList<StorageFile>()
            for (item in files) {
                val documentFile = StorageFile("$path/${item.name}", item)
                if (filter == null || filter.accept(documentFile)) {
                    result.add(documentFile)
                }
            }
            return result.toTypedArray()
        }

        return null
    }

    fun mkdirs(): Boolean {
        if (exists()) {
            // Returns false when the path exists as a plain file.
            return isDirectory()
        }

        // Normal case, normal folder
        if (file != null && !isUnderProtectedStorage(path)) {
            return file!!.mkdirs()
        }

        var success = false
        try {
            // Recursively create the entire path
            val parentFile = File(path).parentFile
            if (parentFile != null) {
                // Each ancestor is built through the public constructor, so it gets the same
                // protected or case-insensitive handling.
                val storageFile = StorageFile(parentFile)
                if (storageFile.exists()) {
                    if (!storageFile.isDirectory()) {
                        return false
                    }
                } else if (!storageFile.mkdirs()) {
                    return false
                }
            }

            // Create the last part of the path
            success = createDirectoryDocument()
        } catch (e: Exception) {
            Logger.error("Can't mkdirs {}", path, e)
        }
        return success
    }

    private fun createDirectoryDocument(): Boolean {
        if (exists()) {
            return isDirectory()
        }

        val fileToWriteTo = File(path)
        val parentFileToWriteTo = fileToWriteTo.parentFile ?: return false
        val parentDocumentFile = resolveDocument(parentFileToWriteTo.path) ?: return false

        // Never, ever create folders which has names ending with a dot
        if (fileToWriteTo.name.endsWith(".")) {
            Logger.error("Refused to create a folder with name ending with a dot {}", fileToWriteTo.path)
            return false
        }

        // Create last part of path
        documentFile = parentDocumentFile.createDirectory(fileToWriteTo.name)
        cachedIsDirectory = null
        cachedIsFile = null

        // Checks again instead of trusting createDirectory, since the document may be null or a
        // plain file.
        return exists() && isDirectory()
    }

    @Throws(IOException::class)
    fun openInputStream(): InputStream {
        if (exists() && isDirectory()) {
            throw IOException("File exists and is a directory.")
        }

        if (file != null) {
            // A File is read directly even under protected storage, because reading through it may
            // still work where writing does not.
            return FileInputStream(file)
        }

        if (!exists()) {
            throw IOException("DocumentFile for $path does not exist")
        }

        try {
            val resolver = AppContext.getContext().contentResolver
            return resolver.openInputStream(getDocumentFile()!!.uri) ?: throw IOException("Can't open DocumentFile for read $path")
        } catch (e: Exception) {
            throw IOException("Can't open DocumentFile for read $path", e)
        }
    }

    @Throws(IOException::class)
    fun openOutputStream(): OutputStream {
        if (exists() && isDirectory()) {
            throw IOException("File exists and is a directory.")
        }

        // Normal case, normal folder
        if (file != null && !isUnderProtectedStorage(path)) {
            return FileOutputStream(file)
        }

        try {
            // Create a documentFile to write to if it doesn't exist yet
            val fileToWriteTo = File(path)
            val parentFileToWriteTo = fileToWriteTo.parentFile!!

            if (!exists()) {
                // Other cases, may be a protected folder, use SAF URI
                var parentDocumentFile = resolveDocument(parentFileToWriteTo.path)
                if (parentDocumentFile == null) {
                    // A parent ending in a dot cannot have been created by
                    // createDirectoryDocument, so this case is reported as non-fatal.
                    if (parentFileToWriteTo.name.endsWith(".")) {
                        throw NonFatalRemoteException("Can't create local folder ${parentFileToWriteTo.path}")
                    } else {
                        throw IOException("Can't find DocumentFile for ${parentFileToWriteTo.path}")
                    }
                }
                // Create last part of path
                val newDocument = DocumentCreator.createFile(parentDocumentFile, fileToWriteTo.name)
                        ?: throw IOException("Can't create DocumentFile ${fileToWriteTo.path}")

                documentFile = newDocument
                // Keyed by the absolute path; when path is relative this differs from the key that
                // resolveDocument looks up.
                putCachedDocument(fileToWriteTo.absolutePath, newDocument)
                // Clears a miss recorded before the document was created, so getDocumentFile
                // returns the new document.
                documentLookedUp = false
            }

            val uri = getDocumentFile()!!.uri

            Logger.debug("Open for write: path={}, uri={}", path, uri)

            val resolver = AppContext.getContext().contentResolver
            val outputStream = resolver.openOutputStream(uri) ?: throw IOException("Can't open DocumentFile for write $path")
            return WrappedOutputStream(path, outputStream)
        } catch (e: Exception) {
            // Every failure, including NonFatalRemoteException, is rethrown wrapped in
            // IOException.
            throw IOException("Can't open DocumentFile for write $path", e)
        }
    }

    fun renameTo(newPath: String): Boolean {
        val docFile = getDocumentFile()
        return if (docFile != null) {
            val file = File(newPath)
            // Only the last segment is used, so a SAF rename cannot move the document into another
            // folder.
            val renamed = docFile.renameTo(file.name)
            if (renamed) {
                forgetDocument()
            }
            renamed
        } else {
            file != null && file!!.renameTo(File(newPath))
        }
    }

    private fun forgetDocument() {
        val absolute = File(path).absolutePath
        cache.keys.removeAll { it == path || it == absolute || it.startsWith("$path/") || it.startsWith("$absolute/") }
        documentFile = null
        documentLookedUp = false
        cachedIsFile = null
        cachedIsDirectory = null
    }

    companion object {
        /**
         * Keyed by path string; entries are dropped when a document is renamed, and all of them
         * by clearCache.
         */
        private val cache = ConcurrentHashMap<String, DocumentFile>()

        /*
         * Internal methods for resolving documents
         */
        private fun putCachedDocument(path: String, documentFile: DocumentFile) {
            cache[path] = documentFile
        }

        /**
         * Resolves the DocumentFile for a path under a registered SD card folder.
         *
         * @return DocumentFile referring to the path passed in the argument, or null if none is found
         */
        private fun resolveDocument(path: String): DocumentFile? {
            val syncSettings = SyncSettings.instanceLazy
            // Keys are registered roots, expected to end with '/'; the case-insensitive prefix
            // match also accepts a path with different casing.
            val rootPath = (syncSettings.sdCardAccessMap.keys.find {
                if (TextUtils.equals(path, it)) {
                    return@find true
                } else if (TextUtils.equals("$path/", it)) {
                    return@find true
                }

                val lowerPath = path.lowercase(Locale.getDefault())
                val lowerRoot = it.lowercase(Locale.getDefault())
                lowerPath.startsWith(lowerRoot)
            } ?: return null).let {
                if (TextUtils.equals(path, it)) {
                    it
                } else {
                    val length = it.length
                    // Strips the trailing '/' from the key, e.g. "/storage/ABCD/" becomes
                    // "/storage/ABCD".
                    it.substring(0, length - 1)
                }
            }

            val rootUri = syncSettings.getSdCardUri(rootPath)
            // Rejects a root matched only by case, since the substring below depends on an exact
            // prefix.
            if (rootUri == null || !path.startsWith(rootPath)) {
                return null
            }

            getCachedDocument(path)?.let {
                return it
            }

            var document = DocumentFile.fromTreeUri(AppContext.getContext(), rootUri) ?: return null
            if (rootPath == path) {
                return document
            }

            // Skips the root and its separator, e.g. "/storage/ABCD/a/b" gives segments a and b.
            for (segment in path.substring(rootPath.length + 1).split("/").dropLastWhile { it.isEmpty() }) {
                document = findChild(document, segment) ?: return null
            }

            putCachedDocument(path, document)
            return document
        }

        private fun getCachedDocument(path: String): DocumentFile? {
            return cache[path]
        }

        private fun findChild(document: DocumentFile, name: String): DocumentFile? {
            // Lists every child on each step, so resolving a deep path costs one SAF listing per
            // segment.
            for (doc in document.listFiles()) {
                if (name.equals(doc.name, ignoreCase = true)) {
                    return doc
                }
            }

            return null
        }

        /**
         * @return TRUE if the path is under Android/data or Android/obb, or refers to a SD Card
         * folder which was registered by the user and cannot be read with java.io.File
         */
        private fun isNotReadableSyncFolder(path: String): Boolean {
            val checkPath = path.lowercase(Locale.getDefault())

            // Protect data folders from Android security (newer than Android 10 Q)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val androidDataPath = Environment.getExternalStorageDirectory().path
                        .lowercase(Locale.getDefault())

                if (checkPath.startsWith("$androidDataPath/android/data")) return true
                if (checkPath.startsWith("$androidDataPath/android/obb")) return true
            }

            SyncSettings.instanceLazy.sdCardAccessMap.forEach {
                var sdCardRootPath = it.key
                while (sdCardRootPath.endsWith("/")) {
                    sdCardRootPath = sdCardRootPath.substring(0, sdCardRootPath.length - 1)
                }

                val sdCardRoot = sdCardRootPath.lowercase(Locale.getDefault())
                if (TextUtils.equals(checkPath, sdCardRoot) || checkPath.startsWith("$sdCardRoot/")) {
                    // Decided by the first root that matches, judged by whether that root can be
                    // read, not the path itself.
                    return !File(sdCardRootPath).canRead()
                }
            }

            return false
        }

        /**
         * @return TRUE if the path is under Android/data or Android/obb, or under a SD Card
         * folder which was registered by the user
         */
        private fun isUnderProtectedStorage(path: String): Boolean {
            val checkPath = path.lowercase(Locale.getDefault())

            // Protect data folders from Android security (newer than Android 10 Q)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val androidDataPath = Environment.getExternalStorageDirectory().path
                        .lowercase(Locale.getDefault())

                if (checkPath.startsWith("$androidDataPath/android/data")) return true
                if (checkPath.startsWith("$androidDataPath/android/obb")) return true
            }

            SyncSettings.instanceLazy.sdCardAccessMap.forEach {
                var sdCardRootPath = it.key
                while (sdCardRootPath.endsWith("/")) {
                    sdCardRootPath = sdCardRootPath.substring(0, sdCardRootPath.length - 1)
                }

                val sdCardRoot = sdCardRootPath.lowercase(Locale.getDefault())
                if (TextUtils.equals(checkPath, sdCardRoot) || checkPath.startsWith("$sdCardRoot/")) {
                    return true
                }
            }

            return false
        }

        val resolver get() = this

        fun clearCache() {
            cache.clear()
        }

        /**
         * Validate mapped folders from sdCardAccessMap
         */
        fun validateSdCardMappings() {
            val start = System.currentTimeMillis()

            val syncSettings = SyncSettings.instanceLazy
            val sdCardAccessMap = syncSettings.sdCardAccessMap
            sdCardAccessMap.keys.forEach {
                val folder = File(it)
                if (!folder.exists()) {
                    Logger.info("Folder does not exist, keep SAF URI for {}", folder)
                } else {
                    // Try to write a test file
                    val testFile = File(it, ".#ttxwrite.tst")
                    try {
                        // A leftover test file is deleted instead of created; either success
                        // proves java.io write access.
                        val success = if (testFile.exists()) {
                            testFile.delete()
                        } else {
                            testFile.createNewFile()
                        }
                        if (success) {
                            Logger.info("SAF is not needed, remove {} => {}", it, sdCardAccessMap[it])
                            // Removing the entry makes later paths under this folder use plain
                            // java.io.File instead of SAF.
                            syncSettings.removeSdCardAccess(it)
                        }
                    } catch (e: IOException) {
                        Logger.info("Can't create test file with java.io, SAF is needed for {}", it, e)
                    } finally {
                        // Try to remove the testfile
                        if (testFile.exists()) {
                            testFile.delete()
                        }
                    }
                }
            }

            val used = System.currentTimeMillis() - start
            Logger.info("validateSdCardUriMapping: {} ms", used)
        }
    }
}
