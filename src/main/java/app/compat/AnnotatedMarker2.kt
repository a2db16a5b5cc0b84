/*
 * Declares an empty class whose only content is the TypeMarker annotation.
 */
package app.compat

@TypeMarker
class AnnotatedMarker2
