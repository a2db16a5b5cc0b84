/*
 * Schedules background sync and instant-upload runs as tagged one-time WorkManager jobs, driven by
 * EventBus events. The companion's static helpers post one of four event types, and the single
 * instance registered by initialize() handles them on a background thread by cancelling or
 * enqueuing SyncJob requests. The sync schedule reads SyncSettings and SyncState to pick either a
 * fixed-delay retry or the next regular run, then writes the planned run time back to SyncState.
 * initialize() must run before events are posted, or nothing in this class handles them.
 */
package com.cylenex.autosync.sync

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.job.SyncJob
import com.cylenex.autosync.util.DozeHelper
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.compat.AppContext
import app.compat.CloudAccount
import app.compat.Logger
import app.compat.PowerSourceReceiver

/**
 * The constructor is private, so the only instance is the one created and registered by
 * initialize().
 */
class SyncScheduler private constructor() {
    /**
     * These event classes carry no data: the event's type alone selects the subscriber method that
     * runs.
     */
    class CancelSyncEvent
    class UpdateSyncEvent
    class CancelInstantUploadsEvent
    class UpdateInstantUploadsEvent

    companion object Helper {
        /**
         * Work tags: enqueueJob and the cancel handlers find pending jobs by these tags.
         */
        private const val AUTOSYNC_JOB = "AutosyncJob"
        private const val RETRY_SYNC_JOB = "RetrySyncJob"
        private const val INSTANT_UPLOAD_JOB = "InstantUploadJob"

        /**
         * Written only inside the synchronized initialize(), so concurrent calls cannot register
         * two instances.
         */
        private var instance: SyncScheduler? = null

        /**
         * Used when the computed run time is already past and no earlier run had been planned.
         */
        private val catchUpDelayMillis = TimeUnit.SECONDS.toMillis(120)  // 2 minutes
        private val instantUploadDelayMillis = TimeUnit.SECONDS.toMillis(30)  // 30 seconds

        @Synchronized
        fun initialize() {
            if (instance == null) {
                instance = SyncScheduler()
                // Registering is what lets the @Subscribe methods below receive the posted events.
                EventBus.getDefault().register(instance!!)
            } else {
                Logger.warn("SyncScheduler already initialized")
                if (SyncApp.isCrashReportingEnabled) {
                    Firebase.crashlytics.recordException(IllegalStateException("SyncScheduler cannot be initialized twice"))
                }
            }
        }

        fun resetSchedule() {
            // The power-source state is reset before the schedules are rebuilt.
            PowerSourceReceiver.reset()
            postUpdateSchedule()
            postUpdateInstantUploads()
        }

        fun scheduleSync() = postUpdateSchedule()

        fun postUpdateSync() = postUpdateSchedule()

        /** A push asked to check the background work: power state and both schedules are renewed. */
        fun checkServices() = resetSchedule()

        /** Battery or charger changed (monitoring service): the new state decides the schedules. */
        fun onPowerChanged(intent: Intent) {
            PowerSourceReceiver.handleIntent(intent, false)
            postUpdateSchedule()
            postUpdateInstantUploads()
        }

        fun cancelRetry() {
            // Cancel schedule quick retry (if any)
            SyncState.get().lastSyncCount = 999
            // Posts an update so the schedule is rebuilt with the new lastSyncCount value.
            SyncScheduler.postUpdateSchedule()
        }

        fun handleSyncResult(intent: Intent? = null) {
            // The pending autosync job is always cancelled, but it is only rescheduled when
            // canSyncNow() is true; otherwise no autosync stays pending.
            SyncScheduler.postCancelSync()

            // Reset schedule only if we can run autosync.
            if (SyncConditions.canSyncNow()) {
                PowerSourceReceiver.handleIntent(intent, false)
                SyncScheduler.postUpdateSchedule()
                SyncScheduler.postUpdateInstantUploads()
            }
        }

        /** The user chose to run the pending scheduled sync at once. */
        fun runSyncNow() {
            // Cancels the pending job first, so the scheduled run does not also start after this
            // one.
            postCancelSync()
            SyncService.start(SyncMode.NORMAL_SYNC)
        }

        fun postCancelInstantUploads() {
            EventBus.getDefault().post(CancelInstantUploadsEvent())
        }

        fun postUpdateInstantUploads() {
            EventBus.getDefault().post(UpdateInstantUploadsEvent())
        }

        fun postCancelSync() {
            EventBus.getDefault().post(CancelSyncEvent())
        }

        fun postUpdateSchedule() {
            EventBus.getDefault().post(UpdateSyncEvent())
        }

        /**
         * Interval mode: the anchor is the last start time when the interval exceeds the last
         * sync's duration, otherwise the end time. With start 10:00, end 10:05 and interval 1 h,
         * the result is 11:00; with interval 2 min, it is 10:05 + 2 min = 10:07. A negative
         * interval fails the comparison, so it anchors on the end time plus one hour. Weekly mode,
         * used only when the interval is negative and both lists are non-empty, takes each day and
         * hour pair on the next or same matching weekday, adds a week to any that is not in the
         * future, and returns the earliest.
         */
        private fun computeNextRunTime(): Long {
            val settings = SyncSettings.get()
            val syncState = SyncState.get()

            if (settings.autosyncInterval >= 0 || settings.autosyncDaysOfWeek.isEmpty() || settings.autosyncHoursOfDay.isEmpty()) {
                val syncDuration = syncState.lastFullSyncEndTime - syncState.lastFullSyncStartTime
                val lastSyncStartTime =
                    if (settings.autosyncInterval > syncDuration) syncState.lastFullSyncStartTime else syncState.lastFullSyncEndTime
                var delay = settings.autosyncInterval
                if (delay < 0L) {
                    // No interval set: fall back to one hour
                    delay = TimeUnit.HOURS.toMillis(1)
                }
                return lastSyncStartTime + delay
            } else {
                val nextRunTimes = ArrayList<Long>()
                val runDate = LocalDate.now()
                for (day in settings.autosyncDaysOfWeek) {
                    // DayOfWeek.of takes 1 (Monday) to 7 (Sunday) and throws for any other value.
                    val dayOfWeek = runDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(day)))
                    for (hour in settings.autosyncHoursOfDay) {
                        val runTime =
                            dayOfWeek.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant()
                                .toEpochMilli()
                        if (runTime > System.currentTimeMillis()) {
                            nextRunTimes.add(runTime)
                        } else {
                            // On Wednesday at 15:00, with day 3 and hours 9 and 18, 09:00 today is
                            // past and becomes next Wednesday, so today at 18:00 sorts first.
                            nextRunTimes.add(runTime + TimeUnit.DAYS.toMillis(7))
                        }
                    }
                }
                nextRunTimes.sort()
                return nextRunTimes.first()
            }
        }

        private fun enqueueJob(jobName: String, delayUntilNextRun: Long) {
            // A zero or negative delay, meaning the run time is now or past, becomes one second.
            val delay: Long = if (delayUntilNextRun > 0) delayUntilNextRun else 1000

            val job = OneTimeWorkRequest.Builder(SyncJob::class.java)
                .addTag(jobName)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

            // Each job waits for a connected network, so its real start can be later than the
            // delay.
            val workManager = WorkManager.getInstance(AppContext.get())
            // A sync job replaces any pending sync or retry job, an instant-upload job the pending
            // instant-upload job, so at most one of each kind is pending.
            if (jobName == INSTANT_UPLOAD_JOB) {
                workManager.cancelAllWorkByTag(INSTANT_UPLOAD_JOB)
            } else {
                workManager.cancelAllWorkByTag(AUTOSYNC_JOB)
                workManager.cancelAllWorkByTag(RETRY_SYNC_JOB)
            }
            workManager.enqueue(job)

            // Store the time when the job is scheduled to run
            val jobRunTime = System.currentTimeMillis() + delay
            // Only sync and retry jobs record their planned time; onUpdateSyncSchedule later uses
            // lastRunTime to detect a missed run.
            if (AUTOSYNC_JOB == jobName || RETRY_SYNC_JOB == jobName) {
                val syncState = SyncState.get()
                syncState.lastRunTime = jobRunTime
                syncState.postState()
            }

            Logger.info(
                "{} scheduled to run at {}",
                jobName,
                SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(jobRunTime)
            )
        }

        /**
         * Checks if the sync service is running.
         */
        private fun isSyncServiceRunning(): Boolean {
            // The isRunning flag counts only if ActivityManager lists SyncService as running;
            // otherwise the flag is treated as stale and cleared.
            if (SyncState.get().isRunning) {
                val context = AppContext.get()
                val packageName = context.packageName
                val className = SyncService::class.java.name
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (TextUtils.equals(service.service.packageName, packageName)
                        && TextUtils.equals(service.service.className, className)
                    ) {
                        return true
                    }
                }
                SyncState.get().isRunning = false
            }
            return false
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onCancelPendingSync(event: CancelSyncEvent?) {
        // Only the autosync tag is cancelled here; a pending retry job keeps its tag and is not
        // touched.
        WorkManager.getInstance(AppContext.get()).cancelAllWorkByTag(AUTOSYNC_JOB)
        SyncState.get().run {
            // A zero lastRunTime tells onUpdateSyncSchedule that no run was missed.
            lastRunTime = 0
            postState()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onCancelPendingInstantUploads(event: CancelInstantUploadsEvent?) {
        WorkManager.getInstance(AppContext.get())
            .cancelAllWorkByTag(INSTANT_UPLOAD_JOB)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onUpdateSyncSchedule(event: UpdateSyncEvent?) {
        // No scheduling happens while a sync runs.
        if (isSyncServiceRunning()) {
            Logger.debug("onUpdateSyncSchedule: sync is running")
            return
        }

        val settings = SyncSettings.get()
        val syncState = SyncState.get()
        val allAccountsLoggedOut = !CloudAccount.getAccounts().any { it.isLoggedIn() }
        Logger.debug(
            "SyncScheduler.updateSyncSchedule: isAutosyncAllowedForAnyFolderPair() => {}",
            SyncConditions.canSyncAnyFolderPair()
        )
        Logger.debug("SyncScheduler.updateSyncSchedule: allAccountsLoggedOut => {}", allAccountsLoggedOut)

        // Statuses 0 and 3 count as success for choosing between retry and a regular run.
        val isLastSyncSuccessful =
            syncState.lastFullSyncStatus == 0 || syncState.lastFullSyncStatus == 3

        var syncIsScheduledNow = SyncConditions.isSyncScheduledNow()

        // Cancel pending retry if network is not available
        if (syncIsScheduledNow && !DozeHelper.isNetworkAvailable()) {
            Logger.debug("SyncScheduler.updateSyncSchedule: device is offline, cancel pending retry")
            // Uses the same value as cancelRetry(), so the attempt is treated as a regular run,
            // not a retry.
            syncState.lastSyncCount = 999
            syncIsScheduledNow = false
        }

        // If every account is logged out, this always cancels. Otherwise it cancels only when no
        // folder pair may sync and no retry is scheduled.
        if (!SyncConditions.canSyncAnyFolderPair() && !syncIsScheduledNow || allAccountsLoggedOut) {
            postCancelSync()
            return
        }

        // Schedule the next sync run time
        var nextRunTime: Long
        // A retry runs errorWaitBeforeRetry after the failed sync ended. Any other case resets
        // lastSyncCount and takes the regular schedule.
        if (!isLastSyncSuccessful && syncIsScheduledNow) {
            // Retry time. Fixed delay by settings
            nextRunTime = syncState.lastFullSyncEndTime + settings.errorWaitBeforeRetry
        } else {
            // Next full sync time
            syncState.lastSyncCount = 0
            nextRunTime = computeNextRunTime()
        }

        val now = System.currentTimeMillis()
        // A past run time with a recorded lastRunTime means a planned run was missed. If online,
        // the sync starts at once; either way nothing is enqueued.
        if (nextRunTime < now) {
            // If the next run time is in the past, and we have previously scheduled an autosync, run the autosync now
            if (syncState.lastRunTime > 0) {
                Logger.info(
                    "Autosync should have started at {} ({} seconds ago) but didn't",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(
                        syncState.lastRunTime
                    ),
                    (now - syncState.lastRunTime) / 1000
                )
                if (DozeHelper.isNetworkAvailable()) {
                    Logger.info("Force sync to catch up")
                    postCancelSync()
                    syncState.lastRunTime = now
                    SyncService.start(SyncMode.NORMAL_SYNC)
                }
                return
            }

            // Otherwise, schedule the run shortly from now
            nextRunTime = now + catchUpDelayMillis
        }

        // The retry tag is used only for a scheduled retry in MANUAL_SYNC mode; enqueueJob cancels
        // both tags either way.
        if (syncIsScheduledNow && syncState.syncMode == SyncMode.MANUAL_SYNC) {
            enqueueJob(RETRY_SYNC_JOB, nextRunTime - now)
        } else {
            enqueueJob(AUTOSYNC_JOB, nextRunTime - now)
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onUpdateInstantUploadsSchedule(event: UpdateInstantUploadsEvent?) {
        if (isSyncServiceRunning()) {
            Logger.debug("onUpdateInstantUploadsSchedule: sync is running")
            return
        }

        val syncState = SyncState.get()
        val hasLoggedInAccounts = CloudAccount.getAccounts().any { it.isLoggedIn() }

        // Pruning runs before hasInstantUploadQueue() checks the queue.
        syncState.pruneInstantUploadQueue()

        if (hasLoggedInAccounts && SyncConditions.canSyncAnyFolderPair()) {
            // Instant uploads (queued files)
            if (SyncConditions.hasInstantUploadFolderPair() && syncState.hasInstantUploadQueue()) {
                // The queue is uploaded after instantUploadDelayMillis (30 s), and only while a
                // folder pair with instant upload exists.
                enqueueJob(INSTANT_UPLOAD_JOB, instantUploadDelayMillis)
                return
            }
        }

        // Reached whenever any condition above fails, so no instant-upload job stays pending.
        postCancelInstantUploads()
    }
}
