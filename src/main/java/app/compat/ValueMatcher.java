/*
 * Generic predicate whose single method tests any Object against this matcher.
 */
package app.compat;

import android.annotation.SuppressLint;

@SuppressLint("UnknownNullness")
public interface ValueMatcher<T> {

    boolean matches( Object other );

}
