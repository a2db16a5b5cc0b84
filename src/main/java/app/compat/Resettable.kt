/*
 * Declares a contract for objects that can be reset and report a size.
 */
package app.compat

interface Resettable {
    fun reset()
    fun size(): Int
}
