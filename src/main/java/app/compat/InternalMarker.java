/*
 * Package-private runtime annotation for types, itself carrying three marker annotations.
 */
package app.compat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ScopeMarker
@ComponentMarker
@RuntimeMarker
@interface InternalMarker {}
