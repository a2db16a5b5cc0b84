package com.cylenex.autosync.monitor;

import android.content.Intent;

import app.compat.AnalyticsTracker;
import app.compat.AppContext;
import androidx.annotation.Keep;

/**
 * Kept by name, since the system starts the service by class.
 */
@Keep
public final class MonitoringServiceWithWifiNameAccess extends MonitoringService {
    public MonitoringServiceWithWifiNameAccess() {
        super();
        // The receiver gets the application context at construction, before any start command
        // arrives.
        getConnectivityReceiver().setContext(AppContext.instance.get());
    }

    /**
     * Delegates first so the base setup completes before the running flag is set.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int startResult = super.onStartCommand(intent, flags, startId);
        // Marks this variant as the one running (the base start clears the flag); if super throws,
        // it stays unset.
        MonitoringService.MonitorController.getStartFlag().set(true);
        AnalyticsTracker.instance.trackEvent(213);
        // Returns the base class's restart mode untouched.
        return startResult;
    }
}
