/*
 * Declares a repeatable, runtime-visible annotation for methods and constructors, with
 * MethodMarkers as its container.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Repeatable(MethodMarker4.MethodMarkers.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@InvocationMarker
@ApiMarker
public @interface MethodMarker4 {
    // Java wraps repeated uses in this container, so its retention and targets must stay
    // compatible with MethodMarker4's.
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @InvocationMarker
    @ApiMarker
    @interface MethodMarkers {
        MethodMarker4[] value();
    }
}
