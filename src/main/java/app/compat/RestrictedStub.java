/*
 * An empty class whose use is restricted to the library group by annotation.
 */
package app.compat;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestrictedStub {
}
