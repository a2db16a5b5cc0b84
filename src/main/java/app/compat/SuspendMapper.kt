package app.compat

/**
 * Covariant in T, so a SuspendMapper of a subtype works as one of its supertype.
 */
public interface SuspendMapper<out T> : Flow<T> {

  override suspend fun collect(collector: FlowCollector<T>)
}
