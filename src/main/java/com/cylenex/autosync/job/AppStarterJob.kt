/*
 * Schedules a background worker that WorkManager runs every 60 minutes, with the first run 60
 * minutes after scheduling; the worker itself only logs and reports success.
 */
package com.cylenex.autosync.job

import android.content.Context
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Worker
import app.compat.AppContext
import app.compat.Logger2
import java.util.concurrent.TimeUnit

class AppStarterJob(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        /**
         * Periodically starts this job in background.
         */
        fun scheduleSelf() {
            Logger2.e("{}.scheduleSelf", "AppStarterJob")
            val workManager = WorkManager.getInstance(AppContext.get())
            val tag = "AppStarterJob"
            val request =
                PeriodicWorkRequest.Builder(
                    AppStarterJob::class.java,
                    60,
                    TimeUnit.MINUTES
                )
                    .setInitialDelay(60, TimeUnit.MINUTES)
                    .addTag(tag)
                    .build()
            // Cancelling all work tagged "AppStarterJob" before enqueueing means a repeated call
            // to scheduleSelf replaces the earlier schedule instead of adding a second periodic
            // request.
            workManager.cancelAllWorkByTag(tag)
            workManager.enqueue(request)
        }
    }

    override fun doWork(): Result {
        Logger2.e("{}.doWork", "AppStarterJob")
        return Result.success()
    }
}
