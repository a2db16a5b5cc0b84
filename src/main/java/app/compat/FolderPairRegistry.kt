package app.compat

import com.cylenex.autosync.sync.FolderPair
import java.util.concurrent.ConcurrentHashMap

/** The folder pairs last loaded from the settings, by id. */
object FolderPairRegistry {
    private val pairs = ConcurrentHashMap<Long, FolderPair>()

    fun register(pair: FolderPair) {
        // A pair whose id is already present replaces the earlier entry.
        pairs[pair.id] = pair
    }
}
