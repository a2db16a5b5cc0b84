/*
 * Declares an empty open subclass of m that adds no members.
 */
package kotlin.text

internal open class n : m() {
}
