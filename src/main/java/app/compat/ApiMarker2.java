/*
 * Package-private interface with no methods, restricted to the library group.
 */
package app.compat;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface ApiMarker2 {}
