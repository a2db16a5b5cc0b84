/*
 * Wraps the coroutine-suspended marker in a successful Result, visible only here.
 */
package app.compat

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

private val suspendedMarker = Result.success(COROUTINE_SUSPENDED)
