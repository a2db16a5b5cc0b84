/*
 * Checks how MegaLoginActivity and MegaAccount handle a wrong password, a required two-step code
 * and an invalid session, each against an accounts.txt written by cloud(). Log-in runs in the
 * background, so each screen test polls with waitFor until the error text, the code panel or the
 * finishing state shows. The last test works on the account object directly, without any screen.
 */
package com.cylenex.autosync.account

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.compat.AppRegistry
import app.compat.CloudAccount
import com.cylenex.autosync.R
import com.cylenex.mega.MegaAccount
import com.cylenex.mega.MegaLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The log-in error paths against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginErrorsTest {
    /** The account list is cached statically, and Robolectric keeps statics between tests. */
    @Before
    fun noAccounts() {
        // Clears the static cache, so the count() checks see zero unless the test itself connects
        // an account.
        AppRegistry.storeAccounts(emptyList())
        unstickEventBus()
    }

    /**
     * The error label that the failure checks below read.
     */
    private fun MegaLoginActivity.error() = v<TextView>(R.id.errorText)

    @Test
    fun wrongPasswordShowsError() {
        cloud("ann@example.org secret")
        val login = start(MegaLoginActivity::class.java)
        login.submit("ann@example.org", "wrong")
        waitFor { login.error().visibility == View.VISIBLE }
        // The message must be the generic failure string, the screen stays open, and no account is
        // stored.
        assertEquals(login.getString(R.string.error_login_failed), login.error().text.toString())
        assertFalse(login.isFinishing)
        assertEquals(0, CloudAccount.count())
    }

    @Test
    fun twoStepCodeRequiredThenWrongThenRightCode() {
        // The third field on the line is the code that this test later enters successfully; 111111
        // is refused.
        cloud("bob@example.org pw 123456")
        val login = start(MegaLoginActivity::class.java)
        login.submit("bob@example.org", "pw")
        waitFor { login.v<View>(R.id.mfaPanel).visibility == View.VISIBLE }
        // The code panel replaces the log-in panel, so submit() now fills in mfaCode instead of
        // email and password.
        assertEquals(View.GONE, login.v<View>(R.id.loginPanel).visibility)

        login.submit(code = "111111")
        waitFor { login.error().visibility == View.VISIBLE }
        assertEquals(0, CloudAccount.count())

        login.submit(code = "123456")
        waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("bob@example.org", CloudAccount.getAccounts().single().userEmail)
    }

    @Test
    fun badSessionLogsOut() {
        cloud("eve@example.org pw")
        val account = MegaAccount().apply { accountId = "eve@example.org"; userEmail = "eve@example.org" }
        account.saveAccount()
        // A session key the cloud folder does not know; checking availability must clear it and
        // leave the stored account disconnected.
        account.sessionKey = "not-a-session"
        assertFalse(account.remoteConnection.isAvailable())
        assertNull(account.sessionKey)
        assertFalse(CloudAccount.findById("eve@example.org")!!.isConnected())
    }
}
