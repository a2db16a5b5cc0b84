/*
 * Declares a generic callback whose single method receives the result as Any.
 */
package app.compat

interface ResultCallback3<T> {
    fun onResult(result: Any)
}
