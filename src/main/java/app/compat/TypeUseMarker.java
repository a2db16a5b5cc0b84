/*
 * Declares a documented, runtime-retained annotation for type uses and type parameters, marked
 * with QualifierMeta, RetentionMarker, ExperimentalMarker and DeprecatedMarker.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@QualifierMeta
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@RetentionMarker
@ExperimentalMarker
@DeprecatedMarker
public @interface TypeUseMarker {}
