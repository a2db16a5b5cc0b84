/*
 * Holds a pattern matching one comma with any whitespace around it.
 */
package app.compat;

import androidx.annotation.RestrictTo;

import java.util.regex.Pattern;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ListSplitter {
    private static Pattern separatorPattern = Pattern.compile("\\s*,\\s*");
}
