/*
 * Declares a documented annotation for fields that exists only in source.
 */
package app.compat

@MetaAnnotation2
@AnnotationMarker
@Retention(AnnotationRetention.SOURCE)
@RetentionMarker2
@Target(AnnotationTarget.FIELD)
@MustBeDocumented
annotation class FieldAnnotation
