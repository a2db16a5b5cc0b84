/*
 * Documented annotation for type uses and type parameters, meta-annotated with TypeQualifierMeta
 * and ExperimentalMarker, with default class retention.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@TypeQualifierMeta
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@ExperimentalMarker
@Documented
public @interface QualifiedMarker {
}
