/*
 * Task action that asks a bound review service to start an in-app review for the manager's
 * package. execute gets the service from the manager's connection and passes it the package name,
 * PackageNameProvider's value and an InstallCallback tied to taskSource, which the callback may
 * complete. If the remote call throws, the error is logged and taskSource fails instead.
 */
package app.compat;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

final class ReviewRequestTask extends ActionBase {
    final ReviewManager manager;
    final TaskCompletionSource taskSource;

    ReviewRequestTask(ReviewManager manager, TaskCompletionSource callback, TaskCompletionSource taskSource) {
        // The first TaskCompletionSource goes to ActionBase, while taskSource is the one this
        // action and its InstallCallback complete.
        super(callback);
        this.manager = manager;
        this.taskSource = taskSource;
    }

    @Override
    protected final void execute() {
        try {
            Object reviewService = this.manager.serviceConnection.getService();
            ReviewService reviewSvc = (ReviewService)reviewService;
            String packageName = ReviewManager.getPackageName(this.manager);
            reviewSvc.requestInAppReview(packageName, PackageNameProvider.get(), new InstallCallback(manager, taskSource, ReviewManager.getPackageName(this.manager)));
        } catch (RemoteException re) {
            ReviewManager.getLogger().error(re, "error requesting in-app review for %s", ReviewManager.getPackageName(this.manager));
            // Wrapping the RemoteException lets listeners see a failure instead of a task left
            // pending; trySetException does nothing if the task has already completed.
            this.taskSource.trySetException(new RuntimeException(re));
        }
    }
}
