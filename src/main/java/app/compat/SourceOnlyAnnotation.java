package app.compat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A marker annotation that is not kept in the compiled code.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyAnnotation {}
