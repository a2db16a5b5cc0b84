/*
 * A final class with no members, which cannot be subclassed.
 */
package app.compat;

public final class UnusedHolder {
}
