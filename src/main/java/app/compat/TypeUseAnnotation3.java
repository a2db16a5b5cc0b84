/*
 * Marker annotation with no elements, usable on type uses and type parameters, kept at runtime and
 * tagged with NullabilityMarker.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
@NullabilityMarker
public @interface TypeUseAnnotation3 {
}
