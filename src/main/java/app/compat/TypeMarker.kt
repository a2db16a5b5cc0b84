/*
 * Declares an annotation for classes only, stored in compiled binaries but hidden from runtime
 * reflection.
 */
package app.compat

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
@BinaryMarker
@MarkerGroup
annotation class CompatClass
