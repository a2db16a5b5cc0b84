/*
 * Declares an annotation for functions and parameters, stored in binaries but not visible at
 * runtime.
 */
package app.compat

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
@ApiMarker
@UsageMarker
annotation class TrackedMethod
