/*
 * Declares a parameter-only annotation kept in class files, invisible to reflection.
 */
package app.compat

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.BINARY)
@ParameterMarker
@RuntimeRetained
@ClassRetained
annotation class ParameterAnnotation
