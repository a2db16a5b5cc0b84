/*
 * A documented annotation with no elements, allowed on type uses and type parameters and discarded
 * at compile time.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@RetentionMarker
@ExperimentalMarker
@DeprecatedMarker
@Documented
public @interface TypeUseMarker {
}
