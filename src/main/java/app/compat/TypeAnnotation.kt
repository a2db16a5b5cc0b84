package app.compat

/**
 * Marker annotation for classes, kept in the class files only.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class TypeAnnotation
