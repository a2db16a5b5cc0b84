package com.cylenex.autosync.sync

/** The saved folder pairs, as the main screen counts them. */
object SyncPair {
    /**
     * The same list FolderPair.getAll() returns, unfiltered.
     */
    fun getAll(): List<FolderPair> = FolderPair.getAll()
}
