/*
 * Declares a final member-less class restricted to its library group.
 */
package app.compat;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class InternalUtils {
}
