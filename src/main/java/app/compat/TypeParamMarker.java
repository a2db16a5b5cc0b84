/*
 * Documented, runtime-retained annotation for type uses and type parameters, meta-annotated with
 * NullabilityMarker and declaring no elements.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@NullabilityMarker
public @interface TypeParamMarker {
}
