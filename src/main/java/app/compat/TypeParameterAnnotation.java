/*
 * Documented runtime annotation for type uses and type parameters, itself marked with two marker
 * annotations.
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
@NullableMarker
@ExperimentalMarker
public @interface TypeParameterAnnotation {}
