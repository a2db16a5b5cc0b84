/*
 * Member-less annotation allowed only on methods; default retention keeps it in class files.
 */
package app.compat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
public @interface MethodMarker3 {
}
