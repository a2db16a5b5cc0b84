/*
 * Runnable that calls a Callable, stores its result in the shared AtomicReference, then under the
 * shared lock sets done to false and signals one waiter on condition. All five fields must be set
 * before run. If the task throws, the exception is dropped and the reference keeps its previous
 * value.
 */
package app.compat;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class CallableWaiter implements Runnable {
    AtomicReference result;
    Callable task;
    ReentrantLock lock;
    AtomicBoolean done;
    Condition condition;

    @Override
    public void run() {
        try {
            this.result.set(this.task.call());
        } catch (Exception e) {
        }

        this.lock.lock();

        try {
            this.done.set(false);
            this.condition.signal();
        } finally {
            this.lock.unlock();
        }

    }
}
