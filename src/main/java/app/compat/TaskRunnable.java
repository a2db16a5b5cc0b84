/*
 * Runs a subclass's execute() and, when it throws an Exception, reports that exception to the
 * TaskCompletionSource given at construction, if there is one.
 */
package app.compat;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskRunnable implements Runnable {
    private final TaskCompletionSource taskSource;

    final TaskCompletionSource getTaskSource() {
        return this.taskSource;
    }

    protected abstract void execute();

    TaskRunnable() {
        // Without a source, exceptions from execute are caught and go no further.
        this.taskSource = null;
    }

    public TaskRunnable(TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    public final void setException(Exception exception) {
        TaskCompletionSource taskCompletionSource = this.taskSource;
        if (taskCompletionSource != null) {
            // trySetException leaves an already completed task unchanged and does not throw.
            taskCompletionSource.trySetException(exception);
        }
    }

    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            setException(e);
        }
    }
}
