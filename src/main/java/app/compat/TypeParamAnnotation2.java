/*
 * Marker annotation with no elements for type parameters and type uses, kept at runtime and tagged
 * with DeprecatedMarker, ExperimentalMarker and RetentionMarker.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_PARAMETER, ElementType.TYPE_USE })
@DeprecatedMarker
@ExperimentalMarker
@RetentionMarker
public @interface TypeParamAnnotation2 {
}
