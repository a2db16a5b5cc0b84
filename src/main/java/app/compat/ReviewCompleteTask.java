/*
 * Task that, when run, hands its stored PackStateOps and delegate task to the static
 * PackStateOps.execute; the completion source is kept by ActionBase.
 */
package app.compat;

import com.google.android.gms.tasks.TaskCompletionSource;

final class ReviewCompleteTask extends ActionBase {
    final PackStateOps taskSource;
    final ActionBase delegateTask;

    ReviewCompleteTask(PackStateOps source, TaskCompletionSource taskCompletionSource,  ActionBase task) {
        super(taskCompletionSource);
        this.taskSource = source;
        this.delegateTask = task;
    }

    @Override
    public final void runTask() {
        PackStateOps.execute(this.taskSource, this.delegateTask);
    }
}
