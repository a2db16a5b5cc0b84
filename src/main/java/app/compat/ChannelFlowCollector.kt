package app.compat

import kotlinx.coroutines.channels.q

/**
 * Collector that sends every emitted value to [channel].
 */
@FlowApiMarker
class ChannelFlowCollector<T>(
    private val channel: q<T>
) : ValueCollector<T> {
    /**
     * Values reach the channel in emission order; emit returns only after channel.l returns.
     */
    override suspend fun emit(value: T) {
        channel.l(value)
    }
}
