/*
 * Declares a covariant Flow subtype that restates collect as a suspending member.
 */
package app.compat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public interface SuspendMapper<out T> : Flow<T> {

  override suspend fun collect(collector: FlowCollector<T>)
}
