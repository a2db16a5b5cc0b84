package app.compat

/** Chooses which children StorageFile.listFiles returns. */
fun interface StorageFileFilter {
    /**
     * Return true to keep the file among the listed children.
     */
    fun accept(file: StorageFile): Boolean
}
