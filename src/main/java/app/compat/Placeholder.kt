/*
 * Declares an empty internal class with no members or behaviour.
 */
package app.compat

internal class Placeholder
