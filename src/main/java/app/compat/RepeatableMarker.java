/*
 * Defines a runtime-retained, documented annotation for methods and constructors that may appear
 * several times on one element. The compiler gathers the repeats into the nested Container's value
 * array.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MarkerMeta
@CallableMeta
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(value = RepeatableMarker.Container.class)
@Documented
public @interface RepeatableMarker {

    // Java requires a container's retention to be at least as long, and its targets no wider, than
    // the repeated annotation's; here both match exactly.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @MarkerMeta
    @CallableMeta
    @Documented
    @interface Container {
        RepeatableMarker[] value();
    }
}
