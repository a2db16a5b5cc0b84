/*
 * An internal, memberless subclass of SpaceMarkerBase that adds nothing.
 */
package app.compat

internal class SpaceMarker : SpaceMarkerBase()
