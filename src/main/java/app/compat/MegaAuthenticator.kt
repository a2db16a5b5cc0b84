package app.compat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.cylenex.mega.MegaAccount
import com.cylenex.mega.MegaLoginActivity

/**
 * Opens [MegaLoginActivity] for [account] and keeps the session key it returns. From setup (a
 * fragment) the log-in screen runs as first-time setup; from an activity it logs in the given account.
 */
class MegaAuthenticator private constructor(
    private val context: Context,
    private val account: MegaAccount,
    private val isSetup: Boolean,
) : Authenticator() {
    /**
     * requireContext throws unless the fragment is attached, so build this only after attachment.
     */
    constructor(fragment: Fragment, account: MegaAccount) : this(fragment.requireContext(), account, true)
    constructor(activity: Activity, account: MegaAccount) : this(activity, account, false)

    interface Callback {
        fun onSessionReady()
        fun onFailed()
    }

    /** A connect request started from [view]. */
    class Request(val view: View)

    /**
     * Without a callback, the outcome shows only in the return value of handleResult.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun getConnectRequest(view: View): Request = Request(view)

    /** Makes the connect view usable again once a request has ended. */
    fun refresh(view: View, request: Request?) {
        view.isEnabled = true
        request?.view?.isEnabled = true
    }

    override fun launch(launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(context, MegaLoginActivity::class.java)
        // Setup starts a fresh log-in. Otherwise the screen is told which account to log in.
        if (!isSetup) intent.putExtra("currentAccountId", account.getIdentity())
        launcher.launch(intent)
    }

    override fun handleResult(resultCode: Int, data: Intent?): Boolean {
        val session = data?.getStringExtra("sessionKey")
        // Success needs both RESULT_OK and a session key. RESULT_OK without a key still counts as
        // a failure.
        if (resultCode == Activity.RESULT_OK && session != null) {
            account.sessionKey = session
            callback?.onSessionReady()
            return true
        }
        callback?.onFailed()
        return false
    }
}
