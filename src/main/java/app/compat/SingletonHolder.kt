/*
 * Declares an empty singleton object marked with ObjectMarker.
 */
package app.compat

@ObjectMarker
object SingletonHolder
