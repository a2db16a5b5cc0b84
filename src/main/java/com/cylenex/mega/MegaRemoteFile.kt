package com.cylenex.mega

import nz.pribenia.sdk.MegaNode
import app.compat.CloudPathHelper
import app.compat.RemoteEntry

class MegaRemoteFile private constructor() : RemoteEntry() {
    /** MEGA node handle. */
    var nodeHandle: Long = 0L
        private set

    private var name: String = ""
    private var parentPath: String = ""
    private var size: Long = 0
    private var modifiedTime: Long = 0
    private var fileType: Int = MegaNode.TYPE_FILE
    private var publicLink: String? = null

    override fun contentHash(): String? = null

    override fun name(): String = name

    override fun lastModified(): Long = modifiedTime

    override fun parentPath(): String = parentPath

    /**
     * Avoids a double slash under the root: parent "/" with name "a" gives "/a", and "/Docs" with
     * "a" gives "/Docs/a".
     */
    override fun path(): String = if (parentPath().endsWith("/")) "${parentPath()}${name()}" else "${parentPath()}/${name()}"

    override fun size(): Long = size

    /**
     * Any type other than TYPE_FOLDER counts as a file.
     */
    override fun isFolder(): Boolean = fileType == MegaNode.TYPE_FOLDER

    /** Factory methods that build entries from MEGA nodes. */
    companion object Factory2 {

        /** Creates an entry with empty name and parent path for [node]. */
        fun createPlaceholder(node: MegaNode): MegaRemoteFile {
            return MegaRemoteFile().also {
                it.name = ""
                it.parentPath = ""
                it.nodeHandle = node.getHandle()
                // Folders always report size 0.
                it.size = if (node.isFile()) node.getSize() else 0
                // Seconds are converted to milliseconds, for example 1700000000 becomes
                // 1700000000000.
                it.modifiedTime = node.getModificationTime() * 1000L
                it.fileType = node.getType()
                it.publicLink = null
            }
        }

        /**
         * @param parentPath Virtual path of the parent folder (e.g. `"/"` or `"/Docs"`).
         * @param node       MEGA SDK node for this file/folder.
         * @param exportLink Stored together with the size for files; may be null.
         */
        fun create(parentPath: String, node: MegaNode, exportLink: String?): MegaRemoteFile {
            return MegaRemoteFile().also {
                it.nodeHandle = node.getHandle()
                it.name = node.getName()
                it.parentPath = parentPath
                it.size = if (node.isFile()) node.getSize() else 0
                // MEGA reports modification time in seconds; multiply by 1000 for ms epoch
                it.modifiedTime = node.getModificationTime() * 1000L
                it.fileType = node.getType()
                // Stored as "<size>:<link>", for example "2048:" followed by the link; folders,
                // and files without a link, get null.
                it.publicLink = if (node.isFile() && exportLink != null) {
                    "${node.getSize()}:$exportLink"
                } else {
                    null
                }
                if ("/" == parentPath && node.isInShare()) {
                    // Incoming shares at the root get the current account's user name as a prefix,
                    // which sets them apart from the user's own root entries.
                    it.name = "${CloudPathHelper.getSharedSpace().key}:${it.name()}"
                }
            }
        }
    }
}
