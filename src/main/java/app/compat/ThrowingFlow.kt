package app.compat

/** Collector that throws [cause] on every emitted value. */
class ThrowingFlow(@JvmField val cause: Throwable) : ValueCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any emission fails, so a collector that never receives a value never throws.
        throw cause
    }
}
