/*
 * Function-only marker annotation, kept in class files but invisible to reflection.
 */
package app.compat

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
@ApiStatusMarker
@ApiVersionMarker
annotation class MethodAnnotation2
