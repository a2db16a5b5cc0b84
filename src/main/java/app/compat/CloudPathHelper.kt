/*
 * Maps remote folder paths to cloud spaces and rewrites them into display or bare forms. Each
 * space is a lazily created singleton whose name, and usually tag, come from string resources
 * through AppContext, so the first getter call needs that context ready. A space path starts with
 * the space key and a colon, with or without a leading slash. Any other path falls back to the
 * my-files space. resolve and the strip helpers build on the is…Path checks, and
 * migrateTeamDrivePath rewrites a FolderPair's remote folder in place.
 */
package app.compat

import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair

/**
 * key is the path prefix before ':', tag and name are display strings and iconRes is a drawable
 * id; toString yields the name.
 */
class CloudPathHelper private constructor(val key: String, val tag: String, val name: String, val iconRes: Int) {

    override fun toString() = name

    companion object {
        private var myFiles: CloudPathHelper? = null
        private var sharePoint: CloudPathHelper? = null
        private var sharedDrive: CloudPathHelper? = null
        private var shared: CloudPathHelper? = null
        private var starred: CloudPathHelper? = null
        private var dropboxTeam: CloudPathHelper? = null

        /**
         * Locking the companion makes check-then-create atomic, so concurrent callers share one
         * instance; resource strings are read once, so later resource changes are not picked up.
         */
        @Synchronized
        fun getMyFilesSpace(): CloudPathHelper {
            // No is…Path check tests the "myfiles" key; this space is reached only as the fallback
            // in resolveSpace.
            if (myFiles == null) {
                myFiles = CloudPathHelper(
                    key = "myfiles",
                    tag = "",
                    name = AppContext.get().getString(R.string.space_my_files),
                    iconRes = R.drawable.ic_my_files,
                )
            }
            return myFiles!!
        }

        @Synchronized
        fun getSharePointSpace(): CloudPathHelper {
            if (sharePoint == null) {
                sharePoint = CloudPathHelper(
                    key = "site",
                    tag = AppContext.get().getString(R.string.space_tag_sharepoint),
                    name = AppContext.get().getString(R.string.space_sharepoint),
                    iconRes = R.drawable.ic_sharepoint,
                )
            }
            return sharePoint!!
        }

        @Synchronized
        fun getSharedDriveSpace(): CloudPathHelper {
            if (sharedDrive == null) {
                sharedDrive = CloudPathHelper(
                    key = "drive",
                    tag = AppContext.get().getString(R.string.space_tag_shared_drive),
                    name = AppContext.get().getString(R.string.space_shared_drive),
                    iconRes = R.drawable.ic_shared_drive,
                )
            }
            return sharedDrive!!
        }

        @Synchronized
        fun getSharedSpace(): CloudPathHelper {
            if (shared == null) {
                shared = CloudPathHelper(
                    key = "shared",
                    tag = AppContext.get().getString(R.string.space_tag_shared),
                    name = AppContext.get().getString(R.string.space_shared),
                    iconRes = R.drawable.ic_shared,
                )
            }
            return shared!!
        }

        @Synchronized
        fun getStarredSpace(): CloudPathHelper {
            if (starred == null) {
                starred = CloudPathHelper(
                    key = "starred",
                    tag = "*",
                    name = AppContext.get().getString(R.string.space_starred),
                    iconRes = R.drawable.ic_starred,
                )
            }
            return starred!!
        }

        @Synchronized
        fun getDropboxTeamSpace(): CloudPathHelper {
            if (dropboxTeam == null) {
                dropboxTeam = CloudPathHelper(
                    key = "dbteam",
                    tag = AppContext.get().getString(R.string.space_tag_dropbox_team),
                    name = AppContext.get().getString(R.string.space_dropbox_team),
                    iconRes = R.drawable.ic_dropbox_team,
                )
            }
            return dropboxTeam!!
        }

        /**
         * The first match wins, but each check needs the key followed directly by ':', so at most
         * one matches: "/shared:x" gives the shared space, "drive:x" the shared-drive space and
         * "/docs" my files.
         */
        fun resolveSpace(path: String): CloudPathHelper = when {
            isSharePointPath(path) -> getSharePointSpace()
            isSharedPath(path) -> getSharedSpace()
            isStarredPath(path) -> getStarredSpace()
            isSharedDrivePath(path) -> getSharedDriveSpace()
            isDropboxTeamPath(path) -> getDropboxTeamSpace()
            else -> getMyFilesSpace()
        }

        /**
         * Matches "site:" or "/site:". Fetching the key through the getter also creates the space,
         * and reads its resources, on first use.
         */
        fun isSharePointPath(path: String): Boolean =
            path.startsWith("/${getSharePointSpace().key}:") || path.startsWith("${getSharePointSpace().key}:")

        fun isSharedDrivePath(path: String): Boolean =
            path.startsWith("/${getSharedDriveSpace().key}:") || path.startsWith("${getSharedDriveSpace().key}:")

        fun isSharedPath(path: String): Boolean =
            path.startsWith("/${getSharedSpace().key}:") || path.startsWith("${getSharedSpace().key}:")

        fun isStarredPath(path: String): Boolean =
            path.startsWith("/${getStarredSpace().key}:") || path.startsWith("${getStarredSpace().key}:")

        fun isDropboxTeamPath(path: String): Boolean =
            path.startsWith("/${getDropboxTeamSpace().key}:") || path.startsWith("${getDropboxTeamSpace().key}:")

        /** Display form of a remote path: a space path starts with the space's name. */
        fun resolve(path: String): String {
            val space = resolveSpace(path)
            // The identity check works because each getter returns its single cached instance. For
            // example, "/shared:Docs" becomes the shared name plus "/Docs", and a my-files path
            // comes back unchanged.
            return if (space === getMyFilesSpace()) path else space.name + stripSpacePrefixKeepSlash(path)
        }

        /** The part of a space path after its "key:" prefix. */
        fun pathSegment(path: String): String = stripSpacePrefix(path)

        // No read-only, hidden, trash or archive space exists among this cloud's spaces.
        fun isReadOnlyPath(path: String) = false
        fun isHiddenPath(path: String) = false
        fun isTrashPath(path: String) = false
        fun isArchivePath(path: String) = false

        // Drops everything up to and including the first ':' of a space path
        fun stripSpacePrefix(path: String): String {
            var p = path
            // Only space paths are cut; a my-files path such as "/a:b" keeps its colon and is
            // returned unchanged.
            if (isSharedPath(p) || isStarredPath(p) || isSharePointPath(p) || isSharedDrivePath(p) || isDropboxTeamPath(p)) {
                val idx = p.indexOf(":")
                // For "/drive:abc/x" the index is 6, which gives "abc/x"; any leading slash goes
                // with the prefix.
                if (idx >= 0) p = p.substring(idx + 1)
            }
            return p
        }

        // Like stripSpacePrefix, but keeps a leading '/' if the path had one
        fun stripSpacePrefixKeepSlash(path: String): String {
            var p = path
            if (isSharedPath(p) || isStarredPath(p) || isSharePointPath(p) || isSharedDrivePath(p) || isDropboxTeamPath(p)) {
                val idx = p.indexOf(":")
                if (idx >= 0) {
                    // "/site:x" becomes "/x", while "site:x" becomes "x".
                    val leadSlash = if (p.startsWith("/")) "/" else ""
                    p = leadSlash + p.substring(idx + 1)
                }
            }
            return p
        }

        // Rewrites a "/teamdrive:" remote folder to the "/drive:" form
        fun migrateTeamDrivePath(folderPair: FolderPair) {
            val p = folderPair.remoteFolder
            // Only the slash form is rewritten, so "teamdrive:x" and every other path stay
            // unchanged. "/teamdrive:abc" becomes "/drive:abc", which isSharedDrivePath then
            // recognizes.
            if (p.startsWith("/teamdrive:")) {
                val rest = p.substring("/teamdrive:".length)
                folderPair.remoteFolder = "/drive:$rest"
            }
        }
    }
}
