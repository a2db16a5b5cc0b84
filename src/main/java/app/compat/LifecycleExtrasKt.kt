/*
 * Picks view-model creation extras for an owner: its own defaults when it provides a default
 * factory, otherwise empty extras.
 */
package app.compat

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

fun getViewModelExtras(owner: ViewModelStoreOwner): CreationExtras =
	if (owner is HasDefaultViewModelProviderFactory) {
		owner.defaultViewModelCreationExtras
	} else {
		CreationExtras.Empty
	}
