package app.compat

/**
 * A [List] of enum values.
 */
@kotlin.a
@ExperimentalApiMarker
interface EnumList<E : Enum<E>> : List<E>
