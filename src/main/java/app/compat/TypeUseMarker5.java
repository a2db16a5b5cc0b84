/*
 * Declares an element-less, runtime-retained annotation for type uses and type parameters, tagged
 * with three marker annotations.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@QualifierMarker
@ExperimentalMarker
@RetentionMarker
public @interface TypeUseMarker5 {
}
