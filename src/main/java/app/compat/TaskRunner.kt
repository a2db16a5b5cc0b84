package app.compat

import java.util.concurrent.Executors

/** Runs blocking work (network, database, file scans) off the calling thread. */
object TaskRunner {
    /**
     * The pool is unbounded: a task with no idle thread free gets a new thread, so tasks never
     * wait in a queue.
     */
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic fun execute(task: () -> Unit) = executor.execute(task)

    /**
     * Same as execute; both names lead to one pool.
     */
    @JvmStatic fun run(task: () -> Unit) = executor.execute(task)
}

typealias BackgroundTasks = TaskRunner
typealias BackgroundExecutor = TaskRunner
