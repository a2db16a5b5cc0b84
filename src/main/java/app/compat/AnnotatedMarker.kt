/*
 * Declares an empty public class with no members or state.
 */
package app.compat

class AnnotatedMarker
