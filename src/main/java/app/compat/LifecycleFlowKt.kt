package app.compat

/**
 * Wraps the owner's lifecycle on each access, so repeated reads may give distinct wrapper objects.
 */
val LifecycleOwner.asFlow: LifecycleScope
    get() = LifecycleScopes.of(getLifecycle())
