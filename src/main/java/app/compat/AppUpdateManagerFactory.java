/*
 * Each get() builds a new UpdateService from a Context and a SessionService taken from the two
 * providers.
 */
package app.compat;

import android.content.Context;

public final class AppUpdateManagerFactory implements InstanceProvider {
    private final InstanceProvider contextProvider;

    private final InstanceProvider sessionProvider;

    public AppUpdateManagerFactory(InstanceProvider contextProvider, InstanceProvider sessionProvider) {
        this.contextProvider = contextProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final Object get() {
        // contextProvider must be a ContextProvider and sessionProvider must yield a
        // SessionService, or the casts throw ClassCastException.
        Context context = ((ContextProvider) this.contextProvider).getContext();
        Object object = this.sessionProvider.get();
        return new UpdateService(context,  (SessionService) object);
    }
}
