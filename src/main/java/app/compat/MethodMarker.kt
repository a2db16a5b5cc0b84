/*
 * Declares an annotation for functions only, kept at runtime so reflection can find it.
 */
package app.compat

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@RuntimeMarker
annotation class MethodMarker
