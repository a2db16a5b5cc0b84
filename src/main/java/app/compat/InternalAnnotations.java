/*
 * Groups an empty holder class, two source-retained annotations and a marker interface; all except
 * the holder are restricted to the library group.
 */
package app.compat;

import androidx.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
public class InternalAnnotations {
    public static final class EmptyHolder {
    }

    /**
     * With source retention the compiler discards the annotation, so reflection can never see it
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface RestrictedAnnotation {
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @InterfaceMarker
    interface InternalMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface RestrictedSourceAnnotation {
    }
}
