/*
 * Declares an annotation with no elements, kept at run time and usable on type uses and type
 * parameters, carrying three marker meta-annotations.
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
@SubtypeMarker
@ExperimentalMarker
public @interface TypeParamMarker2 {
}
