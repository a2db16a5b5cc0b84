/*
 * An annotation with no elements that may be placed only on other annotation types.
 */
package app.compat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
public @interface MetaAnnotation {
}
