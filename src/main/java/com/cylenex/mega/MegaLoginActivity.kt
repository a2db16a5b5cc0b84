/*
 * Collects an email and password, plus a second-factor code when the server asks for one, and logs
 * in through the account's MegaConnection on a TaskRunner thread. The background work reports back
 * only through EventBus events, which the activity registers for in onCreate and receives on the
 * main thread. mfaPending switches the screen between the login panel and the code panel and
 * decides which login call runs. openMainOnSuccess is set when no account id was passed in; in
 * that case the account details are also fetched, and MainActivity starts in a fresh task after
 * success.
 */
package com.cylenex.mega

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.util.Utils
import nz.pribenia.sdk.MegaApiJava
import nz.pribenia.sdk.MegaError
import nz.pribenia.sdk.MegaRequest
import androidx.activity.OnBackPressedCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe as wd3
import org.greenrobot.eventbus.ThreadMode
import app.compat.Authenticator
import app.compat.CloudAccount
import app.compat.KeyboardUtils
import app.compat.Logger2
import app.compat.MegaAuthenticator
import app.compat.MegaLoginBinding
import app.compat.MegaRequestAdapter
import app.compat.TaskRunner

class MegaLoginActivity : BaseActivity() {
    // Returned by the authenticator when a login attempt starts and handed back when it ends.
    private var authCallback: Authenticator.AuthCallback? = null

    /**
     * Set once the server asks for a second factor; doConnectAccount then reads the code, and Back
     * clears the flag.
     */
    private var mfaPending = false
    private var openMainOnSuccess = false
    /**
     * Email and password are kept after the first attempt, so the code step sends them again
     * together with the code.
     */
    private var email = ""
    private var password = ""
    private var mfaCode = ""
    private lateinit var binding: MegaLoginBinding
    private lateinit var remoteAccount: MegaAccount

    private lateinit var remoteConnection: MegaConnection
    private lateinit var authenticator: Authenticator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = systemInfo.getAppName()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exitMfaOrActivity()
            }
        })
        binding = bindContentView(R.layout.mega_login)

        val clearErrors = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                binding.emailInputLayout.error = null
                binding.errorText.visibility = View.INVISIBLE
            }
        }
        binding.emailInput.addTextChangedListener(clearErrors)
        binding.passwordInput.addTextChangedListener(clearErrors)

        // An unknown id, or an account that is not a MegaAccount, falls back to a new MegaAccount.
        val accountId: String? = intent?.getStringExtra("currentAccountId")
        if (accountId != null) {
            remoteAccount = CloudAccount.getAccounts()
                .find { it.accountId == accountId } as? MegaAccount ?: MegaAccount()
        } else {
            openMainOnSuccess = true

            supportActionBar?.setDisplayHomeAsUpEnabled(false)

            remoteAccount = if (CloudAccount.getAccountCount() == 0) {
                MegaAccount()
            } else {
                // A first stored account of another type falls back to a fresh MegaAccount.
                CloudAccount.getAccounts()[0] as? MegaAccount ?: MegaAccount()
            }

        }

        remoteConnection = remoteAccount.remoteConnection

        // Pre-fill email address from the account
        binding.emailInput.setText(remoteAccount.userEmail)

        val authenticator = MegaAuthenticator(this, remoteAccount)
        this.authenticator = authenticator

        // Must be registered before any login runs, because results only arrive as events.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun exitMfaOrActivity() {
        if (mfaPending) {
            mfaPending = false
            mfaCode = ""
            binding.loginPanel.visibility = View.VISIBLE
            binding.mfaPanel.visibility = View.GONE
        } else {
            finish()
        }
    }

    /**
     * The email check is minimal: "a@b" is rejected for lacking a dot, while "a.b@c" passes; the
     * password is not checked.
     */
    fun doConnectAccount(view: View?) {
        if (mfaPending) {
            // The trim drops spaces and control characters at both ends.
            mfaCode = binding.mfaCode.text.toString().trim { it <= ' ' }
            if (mfaCode.isEmpty()) {
                binding.mfaCode.requestFocus()
                KeyboardUtils.showKeyboard(binding.mfaCode)
                return
            }
        } else {
            email = binding.emailInput.text.toString().trim { it <= ' ' }
            password = binding.passwordInput.text.toString()
            if (email.isEmpty() || !email.contains("@") || !email.contains(".")) {
                binding.emailInputLayout.error = getString(R.string.error_invalid_email)
                binding.emailInput.requestFocus()
                return
            }
        }

        // Mark login in progress
        authCallback = authenticator.beginLogin(binding.connectAccountButton)

        binding.progressBar.visibility = View.VISIBLE
        binding.errorText.visibility = View.INVISIBLE
        binding.progressBar.progress = 1

        val progressListener = object : MegaRequestAdapter() {
            override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {}
            override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {
                if (request.getTotalBytes() > 0) {
                    // For example, 50 of 200 bytes gives 25; a result above 99 or below zero is
                    // shown as 100.
                    val progress = (100 * request.getTransferredBytes() / request.getTotalBytes()).toInt()
                    val adjustedProgress = if (progress > 99 || progress < 0) {
                        100
                    } else {
                        progress
                    }
                    // SDK callbacks arrive off the UI thread, so the view is updated through
                    // runOnUiThread.
                    runOnUiThread { binding.progressBar.progress = adjustedProgress }
                }
            }
        }

        // login, fetchNodes and the optional fetchAccountInfo run in order, and a RemoteException
        // from any of them posts the failure event.
        TaskRunner.execute {
            try {
                if (mfaPending) {
                    remoteConnection.login(email, password, mfaCode)
                } else {
                    remoteConnection.login(email, password, null)
                }
                remoteConnection.fetchNodes(progressListener)
                if (openMainOnSuccess) {
                    remoteAccount.fetchAccountInfo()
                }
                // Posted from the background thread and handled in onAccountLoggedIn on the main
                // thread.
                EventBus.getDefault().post(AccountLoggedInEvent(true))
            } catch (e1: MultiFactorAuthRequiredException) {
                // The email is logged, but the password is not.
                Logger2.error("MegaLoginActivity: can't login: email={}, password=[redacted], MFA required", email, e1)
                EventBus.getDefault().post(MfaRequiredEvent())
            } catch (e2: RemoteException) {
                Logger2.error("MegaLoginActivity: can't login: email={}, password=[redacted]", email, e2)
                EventBus.getDefault().post(AccountLoggedInEvent(false))
            }
        }
    }

    @wd3(threadMode = ThreadMode.MAIN)
    fun onMFARequired(event: MfaRequiredEvent?) {
        Utils.logEvent("login-mfa")

        // The button is released so the user can submit the code.
        authenticator.endLogin(binding.connectAccountButton, authCallback)

        mfaPending = true
        binding.progressBar.visibility = View.INVISIBLE
        binding.loginPanel.visibility = View.GONE
        binding.mfaPanel.visibility = View.VISIBLE
        binding.mfaCode.requestFocus()
        KeyboardUtils.showKeyboard(binding.mfaCode)
    }

    @wd3(threadMode = ThreadMode.MAIN)
    fun onAccountLoggedIn(event: AccountLoggedInEvent) {
        if (event.success) {
            Utils.logEvent("login-success")

            authenticator.onLoginSucceeded()

            val intentData = Intent()
            // The caller receives the session key in the result.
            intentData.putExtra("sessionKey", remoteAccount.sessionKey)
            setResult(RESULT_OK, intentData)
            finish()

            if (openMainOnSuccess) {
                val mainIntent = Intent(this, MainActivity::class.java)
                // Clearing the task means Back from MainActivity does not return to this login
                // screen.
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(mainIntent)
            }
        } else {
            Utils.logEvent("login-fail")

            authenticator.onLoginFailed()

            binding.progressBar.visibility = View.INVISIBLE
            binding.errorText.setText(R.string.error_login_failed)
            binding.errorText.visibility = View.VISIBLE
            // The panels are left as they are, so after a failed code attempt, tapping again
            // retries with a new code.
            authenticator.endLogin(binding.connectAccountButton, authCallback)
        }
    }

    companion object

    class AccountLoggedInEvent(val success: Boolean)
    class MfaRequiredEvent
}
