/*
 * Declares a final class with no members, so it cannot be extended.
 */
package app.compat;

public final class EmptyMarker {
}
