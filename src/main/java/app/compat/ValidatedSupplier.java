/*
 * Wraps another InstanceProvider. get takes its object, casts it to PlayAppUpdateManager and
 * passes it to ProviderChecks.checkNotNull before returning it.
 */
package app.compat;

public final class ValidatedSupplier implements InstanceProvider {

    /**
     * The underlying supplier delegate.
     */
    private final InstanceProvider factory;

    public ValidatedSupplier(final InstanceProvider supplier) {
        this.factory = supplier;
    }

    @Override
    public final Object get() {
        // Any other object type fails this cast with ClassCastException before the check runs.
        final PlayAppUpdateManager result = (PlayAppUpdateManager) this.factory.get();
        ProviderChecks.checkNotNull(result);
        return result;
    }
}
