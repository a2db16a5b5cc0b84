/*
 * Keeps the remote interface of a bound service and posts bundles to it. onServiceConnected
 * converts the binder through RemoteService.Stub.asInterface and then flushes any pending
 * notification. onServiceDisconnected clears the interface and calls the onDisconnected hook for
 * subclasses. sendBundle posts with callbackToken while holding lock. It reports false when no
 * service is bound or the call throws RemoteException.
 */
package app.compat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Holds a connection to a bound remote service.
 */
public abstract class BoundServiceConnection implements MessageChannel, ServiceConnection {
    private Object lock;
    private RemoteService remoteService;
    private ServiceCallback callbackToken;
    private boolean needsNotify;

    private boolean sendBundle(Bundle bundle) {
        boolean res = false;
        if (remoteService == null) {
            return false;
        }

        synchronized (this.lock) {
            try {
                remoteService.postBundle(callbackToken, bundle);
            } catch(RemoteException e) {
                return res;
            }
        }

        return true;
    }

    /**
     * Sends a null bundle to the service if a notification is pending.
     */
    public void flushIfPending() {
        if (needsNotify) {
            this.sendBundle(null);
        }
    }

    /**
     * Called when the service is disconnected.
     */
    public void onDisconnected() {

    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        remoteService = RemoteService.Stub.asInterface(iBinder);

        // The flush must come after remoteService is set, because sendBundle returns false while
        // it is null.
        this.flushIfPending();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        remoteService = null;
        this.onDisconnected();
    }

}
