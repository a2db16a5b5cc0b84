package app.compat

/**
 * Marker annotation for functions, kept at runtime.
 */
@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeMethodMarker
