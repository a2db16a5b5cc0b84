/*
 * Declares a repeatable class annotation kept in class files but not at runtime; Container holds
 * the repeated uses.
 */
package app.compat

@JvmRepeatable(RepeatableMarker3.Container::class)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
@AnnotationMarker
@RetentionMarker2
annotation class RepeatableMarker3 {

    @Retention(AnnotationRetention.BINARY)
    @Target(AnnotationTarget.CLASS)
    @AnnotationMarker
    @RetentionMarker2
    annotation class Container(val value: Array<RepeatableMarker3>)

}
