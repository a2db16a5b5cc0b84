/*
 * Adapts an UpdateService to the UpdateManager interface for the running app. Info requests pass
 * the app's own package name, listeners go to a shared registry, and update flows launch a pending
 * intent through an activity. startUpdateFlow wraps the activity in an ActivityIntentLauncher and
 * defers to startUpdateFlowForResult, which does every check.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

final class PlayAppUpdateManager implements UpdateManager {
    private final UpdateService appUpdateManager;

    private final Context context;
    private final Handler handler;

    private final ListenerRegistry listenerRegistry;

    PlayAppUpdateManager(UpdateService appUpdateManager, ListenerRegistry listenerRegistry,  Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.appUpdateManager = appUpdateManager;
        this.listenerRegistry = listenerRegistry;
        this.context = context;
    }

    /**
     * register and unregister both synchronize on this manager, so they never run at the same time
     * on one instance.
     */
    @Override
    public final synchronized void registerListener(UpdateListener listener) {
        this.listenerRegistry.register(listener);
    }

    @Override
    public final boolean startUpdateFlow(UpdateInfo appUpdateInfo, int updateType,  Activity activity, int requestCode) throws IntentSender.SendIntentException {
        UpdateOptions updateOptions = UpdateOptions.of(updateType);
        // A null activity returns false without launching; the options are built first either way.
        if (activity == null) {
            return false;
        }
        return startUpdateFlowForResult(appUpdateInfo, new ActivityIntentLauncher(this, activity), updateOptions, requestCode);
    }

    @Override
    public final Task requestAppUpdateInfo() {
        return this.appUpdateManager.requestAppUpdateInfo(this.context.getPackageName());
    }

    @Override
    public final Task requestAppUpdateInfoForSession() {
        return this.appUpdateManager.requestAppUpdateInfoForSession(this.context.getPackageName());
    }

    @Override
    public final synchronized void unregisterListener(UpdateListener listener) {
        this.listenerRegistry.unregister(listener);
    }

    public final boolean startUpdateFlowForResult(UpdateInfo appUpdateInfo,
                                                  IntentSenderLauncher activityLauncher,
                                                  UpdateOptions appUpdateType,
                                                  int requestCode) throws IntentSender.SendIntentException {
        // Launches only when every argument is present and the info allows the type and is not yet
        // consumed; otherwise it returns false.
        if (appUpdateInfo != null && activityLauncher != null && appUpdateType != null && appUpdateInfo.isUpdateTypeAllowed(appUpdateType) && !appUpdateInfo.isConsumed()) {
            // Marked consumed before the launch, so the mark stays even if
            // startIntentSenderForResult throws.
            appUpdateInfo.setConsumed();
            activityLauncher.startIntentSenderForResult(appUpdateInfo.getPendingIntent(appUpdateType).getIntentSender(), requestCode, null, 0, 0, 0, null);
            return true;
        } else {
            return false;
        }
    }
}
