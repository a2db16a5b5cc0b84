package app.compat

/**
 * A [List] of enum values.
 */
@SinceKotlin("1.9")
@ExperimentalApiMarker
interface EnumList<E : Enum<E>> : List<E>
