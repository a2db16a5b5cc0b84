package app.compat;

import androidx.annotation.RestrictTo;

/**
 * Marked RestrictTo and has no members.
 */
@RestrictTo
public class RestrictedStub {
}
