/*
 * Adds an asFlow property giving a LifecycleOwner's lifecycle-bound coroutine scope.
 */
package app.compat

import androidx.lifecycle.LifecycleCoroutineScope as LifecycleScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope

val LifecycleOwner.asFlow: LifecycleScope
    get() = lifecycle.coroutineScope
