/*
 * Runtime-retained, documented annotation for type uses and type parameters, meta-annotated with
 * DefaultQualifierMeta, TypeQualifierMeta and ExperimentalMarker.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DefaultQualifierMeta
@TypeQualifierMeta
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@ExperimentalMarker
@Documented
public @interface ModuleMarker {
}
