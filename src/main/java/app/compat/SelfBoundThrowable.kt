/*
 * Declares a marker interface for Throwable types that implement it with themselves as T.
 */
package app.compat

@ApiMarker
interface SelfBoundThrowable<T> where T : Throwable, T : SelfBoundThrowable<T>
