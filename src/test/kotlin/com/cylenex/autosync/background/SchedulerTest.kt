/*
 * Checks through WorkManager that the queued autosync job runs a normal sync when its worker is
 * started. It also checks that a battery or network condition that fails, once the schedule is
 * updated, leaves no autosync job and puts the matching reason into the status message. setUp
 * prepares a ready state before each test and tearDown clears it, so each test starts from one
 * scheduled AutosyncJob.
 */
package com.cylenex.autosync.background

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.cylenex.autosync.R
import com.cylenex.autosync.background.Fixtures.app
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/** Job 10: the autosync worker WorkManager holds starts the sync; a failed condition leaves none, with the reason shown. */
@RunWith(RobolectricTestRunner::class)
class SchedulerTest {
    @After
    fun tearDown() = Fixtures.cleanUp()

    @Before
    fun setUp() {
        Fixtures.autosyncReady()
    }

    /** Posted from a worker thread, the scheduler's background subscriber runs at once. */
    private fun updateSchedule() = thread { SyncScheduler.postUpdateSchedule() }.join()

    @Test
    fun scheduledAutosyncRunsTheSyncWhenItsWorkerFires() {
        // single() fails the test unless exactly one AutosyncJob is queued after setUp.
        val job = Fixtures.jobs("AutosyncJob").single()
        // The result of this first call is discarded; only the call made after the worker has
        // succeeded is checked.
        Fixtures.startedSync()
        // Generation 0 addresses the job's first generation; starting it through WorkManagerImpl
        // runs the worker at once instead of waiting for WorkManager to schedule it.
        WorkManagerImpl.getInstance(app).startWork(StartStopToken(WorkGenerationalId(job.id.toString(), 0)))
        // waitFor's result is asserted, so a worker that never reaches SUCCEEDED fails here rather
        // than at the sync check.
        assertTrue(Fixtures.waitFor { WorkManager.getInstance(app).getWorkInfoById(job.id).get().state == WorkInfo.State.SUCCEEDED })
        assertEquals("NORMAL_SYNC", Fixtures.startedSync())
    }

    @Test
    fun lowBatteryCancelsTheAutosyncWithItsReason() {
        assertTrue(Fixtures.jobs("AutosyncJob").isNotEmpty())
        Fixtures.power(plugged = false, level = 20)
        // The new power state is acted on only once the schedule update has been posted and run.
        updateSchedule()
        assertTrue(Fixtures.jobs("AutosyncJob").isEmpty())
        assertEquals(app.getString(R.string.message_battery_too_low), SyncConditions.getStatusMessage())
    }

    @Test
    fun noAllowedNetworkCancelsTheAutosyncWithItsReason() {
        assertTrue(Fixtures.jobs("AutosyncJob").isNotEmpty())
        Fixtures.network(null)
        updateSchedule()
        assertTrue(Fixtures.jobs("AutosyncJob").isEmpty())
        assertEquals(app.getString(R.string.message_no_network), SyncConditions.getStatusMessage())
    }
}
