/*
 * Runs as WorkManager work that posts an interstitial preload to the main thread and reports
 * success at once. The work does not wait for the ad to load. unschedule cancels all work carrying
 * this class's tag, and AdManager calls it when the ads SDK is initialised.
 */
package com.cylenex.autosync.ads

import android.os.Handler
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import app.compat.AppContext
import app.compat.Logger2

class PreloadAdJob(context: android.content.Context, workerParams: androidx.work.WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): ListenableWorker.Result {
        Logger2.info("{}.doWork", TAG)

        // post returns before preloadInterstitial runs, so anything that happens in the preload
        // cannot change the work result.
        Handler(Looper.getMainLooper()).post { preloadInterstitial() }

        // Returning success means that the job is completed and no need to re-schedule
        return ListenableWorker.Result.success()
    }

    companion object {
        private const val TAG: String = "PreloadAdJob"

        fun unschedule() {
            Logger2.info("{}.unscheduleSelf", TAG)
            // Cancels by tag, so only work enqueued with the PreloadAdJob tag is affected.
            WorkManager.getInstance(AppContext.get()).cancelAllWorkByTag(TAG)
        }

        private fun preloadInterstitial() {
            AdManager.preloadInterstitial()
        }
    }
}
