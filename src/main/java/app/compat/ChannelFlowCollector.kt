package app.compat

import kotlinx.coroutines.channels.SendChannel

/**
 * Collector that sends every emitted value to [channel].
 */
@FlowApiMarker
class ChannelFlowCollector<T>(
    private val channel: SendChannel<T>
) : ValueCollector<T> {
    /**
     * Values reach the channel in emission order; emit returns only after channel.send returns.
     */
    override suspend fun emit(value: T) {
        channel.send(value)
    }
}
