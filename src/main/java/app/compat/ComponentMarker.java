/*
 * Declares a package-private, runtime-visible annotation for types that carries the ComponentMeta,
 * AutoRegister and RegistryMeta meta-annotations.
 */
package app.compat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ComponentMeta
@AutoRegister
@RegistryMeta
@interface ComponentMarker { }
