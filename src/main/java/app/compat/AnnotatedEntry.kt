/*
 * Declares an open internal subclass of EntryBase that adds no members.
 */
package app.compat

internal open class AnnotatedEntry : EntryBase()
