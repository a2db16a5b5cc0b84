/*
 * Executor wrapper that passes each command to the delegate inside a SafeRunnable. SafeRunnable
 * logs any Exception from the task under the Executor tag instead of letting it escape.
 */
package app.compat;

import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Ensures execution errors will always be caught and logged.
 */
class SafeExecutor implements Executor {
  private final Executor delegate;

  SafeExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void execute(Runnable command) {
    delegate.execute(new SafeRunnable(command));
  }

  static class SafeRunnable implements Runnable {

    private final Runnable task;

    SafeRunnable(Runnable task) {
      this.task = task;
    }

    @Override
    public void run() {
      try {
        task.run();
      } catch (Exception e) {
        Log.e("Executor", "Background execution failure.", e);
      }
    }
  }

}
