/*
 * A memberless class whose instances differ only by identity.
 */
package app.compat

class ReservedMarker
