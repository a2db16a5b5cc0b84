/*
 * Declares a final class that has no members at all.
 */
package app.compat;

public final class UtilityHolder {
}
