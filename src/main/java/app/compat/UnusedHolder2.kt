/*
 * Declares an empty class with no members or behaviour.
 */
package app.compat

@ClassMarker
class UnusedHolder2
