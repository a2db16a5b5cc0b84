/*
 * Runtime-retained, documented annotation with no members, itself carrying two further
 * annotations.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@MetaMarker
@Retention(RetentionPolicy.RUNTIME)
@Documented
@AutoRegister
public @interface RuntimeMarker {
}
