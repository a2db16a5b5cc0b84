/*
 * Runs as a WorkManager worker that picks a sync mode from the tags its work was enqueued with,
 * then hands off to SyncService.
 */
package com.cylenex.autosync.job

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.sync.SyncMode
import app.compat.Logger2

/**
 * Works with [SyncService] to start different sync modes.
 */
class SyncJob(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        Logger2.e("SyncJob.doWork")
        tags.apply {
            // Tags are checked in this order, and only the first match starts a sync; work with
            // none of these tags does nothing yet still reports success.
            when {
                contains("AutosyncJob") -> SyncService.startSync(SyncMode.NORMAL_SYNC)
                contains("RetrySyncJob") -> SyncService.startSync(
                    SyncMode.MANUAL_SYNC,
                    -1
                )
                contains("InstantUploadJob") -> SyncService.startSync(SyncMode.INSTANT_UPLOAD_SYNC)
            }
        }

        return Result.success()
    }
}
