/*
 * Declares an empty open subclass of k that adds no members.
 */
package kotlin.text

internal open class l : k() {

}
