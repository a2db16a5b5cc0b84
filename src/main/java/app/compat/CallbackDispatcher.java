/*
 * Receives success, failure and event calls arriving through the binder stub and forwards each one
 * to the stored ResultCallback2 through an executor. Each entry point clears the binder calling
 * identity before handing off and restores it in finally. Work that execute runs on the binder
 * thread therefore sees this process's identity rather than the remote caller's, and the identity
 * comes back even if execute throws.
 */
package app.compat;

import android.os.Binder;
import android.os.Bundle;

import java.util.concurrent.Executor;

class CallbackDispatcher extends ResultReceiverBinder.Stub {
    ResultCallback2 callback;
    /**
     * The default runs the callback inline on the binder thread, while the calling identity is
     * still cleared.
     */
    private Executor executor = Runnable::run;

    private static void notifyEvent(ResultCallback2 callback, int eventCode, Bundle eventData) {
        callback.onEvent(eventCode, eventData);
    }

    private static void notifySuccess(ResultCallback2 callback, boolean resultCode, Bundle data) {
        callback.onSuccess(resultCode, data);
    }

    private static void notifyFailure(ResultCallback2 callback, boolean resultCode, Bundle data) {
        callback.onFailure(resultCode, data);
    }

    @Override
    public void onSuccess(final boolean resultCode, final Bundle data) {
        long callerToken = Binder.clearCallingIdentity();

        try {
            Executor executor = this.executor;
            // The fields are copied to locals so the task uses the callback and executor present
            // when the call arrived.
            ResultCallback2 callback = this.callback;
            executor.execute(() -> {
                notifySuccess(callback, resultCode, data);
            });
        } finally {
            Binder.restoreCallingIdentity(callerToken);
        }

    }

    @Override
    public void onFailure(final boolean resultCode, final Bundle data) {
        long callerToken = Binder.clearCallingIdentity();

        try {
            Executor executor = this.executor;
            ResultCallback2 callback = this.callback;
            executor.execute(() -> {
                notifyFailure(callback, resultCode, data);
            });
        } finally {
            Binder.restoreCallingIdentity(callerToken);
        }

    }

    @Override
    public void onEvent(final int eventCode, final Bundle eventData) {
        long callerToken = Binder.clearCallingIdentity();

        try {
            Executor executor = this.executor;
            ResultCallback2 callback = this.callback;
            executor.execute(() -> {
                notifyEvent(callback, eventCode, eventData);
            });
        } finally {
            Binder.restoreCallingIdentity(callerToken);
        }

    }
}
