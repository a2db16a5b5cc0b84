/*
 * Final class whose only member is an empty nested ToggleState class.
 */
package app.compat;

public final class EllipsisHelper {
    static final class ToggleState {
    }
}
