/*
 * Runtime-visible, documented marker annotation flagged with TypeMarker, with a nested Processor
 * typed as its TypeMarkerValidator.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@TypeMarker
public @interface AutoRegister {
    public static class Processor implements TypeMarkerValidator<AutoRegister> {
    }
}
