/*
 * Final class with no members; it cannot be extended.
 */
package app.compat;

public final class LayoutHelper {}
