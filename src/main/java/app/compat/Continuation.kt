/*
 * Declares a continuation: a coroutine context plus an untyped resume callback.
 */
package app.compat

import kotlin.coroutines.CoroutineContext

interface Continuation<in T> {
  val context: CoroutineContext
  fun resumeWith(result: Any?): Unit
}
