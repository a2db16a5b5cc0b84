/*
 * A documented annotation with no elements, allowed only on methods and kept at runtime so
 * reflection can detect it.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@DocumentationMarker
@Documented
public @interface MethodAnnotation {
}
