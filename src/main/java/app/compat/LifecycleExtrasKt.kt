package app.compat

import androidx.lifecycle.HasDefaultViewModelProviderFactory

/**
 * Owners without a default factory get the empty store, never null.
 */
fun getViewModelExtras(owner: ViewModelStoreOwner): KeyedStore =
	if (owner is HasDefaultViewModelProviderFactory) {
		owner.defaultViewModelCreationExtras
	} else {
		KeyedStore.EmptyStore
	}
