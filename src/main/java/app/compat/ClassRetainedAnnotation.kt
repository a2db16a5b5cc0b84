/*
 * Declares an annotation stored in compiled classes but hidden from reflection.
 */
package app.compat

@Retention(AnnotationRetention.BINARY)
@ClassRetained
@RuntimeRetained
annotation class ClassRetainedAnnotation
