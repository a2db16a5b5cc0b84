/*
 * Delivers a MESSAGING_EVENT intent whose action extra is sync straight to FirebaseMessageService,
 * and checks that a SyncService start with mode MANUAL_SYNC was recorded.
 */
package com.cylenex.autosync.background

import android.content.Intent
import com.cylenex.autosync.firebase.FirebaseMessageService
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 22: a "sync" push message, handed to the service as the platform does, starts a sync. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    @After
    fun tearDown() = Fixtures.cleanUp()

    @Test
    fun syncMessageStartsASync() {
        // An account and an enabled pair with autosync on must be in place before the message
        // arrives.
        Fixtures.autosyncReady()
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("action", "sync")
        // The test calls create and then startCommand, the order in which the platform runs a
        // started service.
        Robolectric.buildService(FirebaseMessageService::class.java, message).create().startCommand(0, 1)
        assertEquals("MANUAL_SYNC", Fixtures.startedSync())
    }
}
