/*
 * Declares listing, existence and directory checks on paths, plus a listener setter.
 */
package app.compat

@InterfaceMarker
interface RemoteFileSource {

    fun setListener(listener: RemoteFileListener)

    fun listFiles(path: String): List<String>

    fun exists(path: String): Boolean

    fun isDirectory(path: String): Boolean
}
