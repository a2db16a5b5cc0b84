/*
 * Declares a meta-annotation, kept at runtime, that applies only to annotation classes.
 */
package app.compat

@AnnotationMarker
@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class MetaAnnotation2
