/*
 * Service callback that, after the base handling, reads the confirmation_intent PendingIntent and
 * the is_review_no_op flag from the result Bundle and completes the shared task with a
 * ParcelableIntent holding both.
 */
package app.compat;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

final class InstallCallback extends ServiceCallback {
    final String pageName;

    InstallCallback(ReviewManager reviewManager, TaskCompletionSource taskCompletionSource, String packageName) {
        super(reviewManager, new CallbackLogger("OnRequestInstallCallback"), taskCompletionSource);
        this.pageName = packageName;
    }

    @Override
    public final void handleResult(Bundle bundle) {
        super.handleResult(bundle);
        PendingIntent pendingIntent = (PendingIntent) bundle.get("confirmation_intent");
        // An absent key reads as false.
        boolean z = bundle.getBoolean("is_review_no_op");
        this.completionSource.trySetResult(new ParcelableIntent(pendingIntent, z));
    }
}
