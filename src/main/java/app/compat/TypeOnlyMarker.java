/*
 * Annotation allowed only on type declarations, with default class retention.
 */
package app.compat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface TypeOnlyMarker {
}
