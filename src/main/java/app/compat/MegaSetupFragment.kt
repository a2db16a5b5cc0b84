/*
 * Drives the setup screen for connecting the account registered under the "MEGA" key in
 * AppRegistry. It fills the connect and help-link views, and launches the authenticator from a
 * click through an activity-result launcher. On failure it refreshes the connect view after a
 * delay and refetches account info through TaskRunner. The fetch outcome goes out as an
 * AccountFetchedEvent, which this fragment receives while registered with EventBus, between
 * onCreateView and onDestroyView. On success it re-posts that event as an AccountUpdatedEvent.
 */
package app.compat

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.RemoteAccounts
import com.cylenex.autosync.util.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MegaSetupFragment : Fragment() {
    private lateinit var binding: MegaSetupBinding
    private lateinit var authenticator: MegaAuthenticator
    private lateinit var authenticatorLauncher: ActivityResultLauncher<Intent>
    private lateinit var handler: Handler
    /**
     * Request captured on the last connect click; null until the first click, so any refresh
     * before a click passes null.
     */
    private var pendingRequest: MegaAuthenticator.Request? = null

    /**
     * Kept in one field so removeCallbacks in onDestroyView cancels the exact Runnable posted by
     * scheduleRefresh.
     */
    private val refreshReceiver = Runnable { refreshAccount() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        handler = Handler(Looper.getMainLooper())
        binding = MegaSetupBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this

        binding.connectView.text =
            StringTemplate.of(this, R.string.label_connect_account).put("cloud_name", getString(R.string.cloud_name)).build()

        // Builds an HTML anchor to the user guide; LinkMovementMethod below makes it clickable
        // inside the TextView.
        val linkText = String.format(
            "<a href=\"%s\">%s</a>",
            AppDialogs.getUserGuideUrl(),
            getString(R.string.label_help_link),
        )
        binding.linkView.text = HtmlCompat.fromHtml(linkText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.linkView.movementMethod = LinkMovementMethod.getInstance()

        val account = AppRegistry.getAccount("MEGA")
        authenticator = account.createAuthenticator(this) as MegaAuthenticator
        authenticator.setCallback(object : MegaAuthenticator.Callback {
            override fun onSessionReady() {
                authenticator.refresh(binding.connectView, pendingRequest)
            }

            // On failure the connect view is refreshed again after the delay and account info is
            // refetched. Any exception is logged and reported as a false result in the event
            // rather than thrown.
            override fun onFailed() {
                scheduleRefresh()
                TaskRunner.run {
                    var success = true
                    try {
                        account.fetchAccountInfo()
                    } catch (e: Exception) {
                        Logger2.error("Error fetching account info", e)
                        success = false
                    }
                    EventBus.getDefault().post(AccountFetchedEvent(success))
                }
            }
        })

        binding.connectView.setOnClickListener { onConnectClicked(it) }

        authenticatorLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result -> handleAuthResult(result) }

        // EventBus throws when one object registers twice, so a repeat is recorded to Crashlytics
        // instead of crashing.
        if (EventBus.getDefault().isRegistered(this)) {
            val e = IllegalStateException("Can't register same object as EventBus subscriber twice")
            Firebase.crashlytics.recordException(e)
        } else {
            EventBus.getDefault().register(this)
        }

        return binding.root
    }

    /**
     * Unregisters and drops any pending refresh so neither callback touches a destroyed view
     * binding.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        handler.removeCallbacks(refreshReceiver)
        super.onDestroyView()
    }

    private fun onConnectClicked(view: View) {
        Utils.logEvent("setup-connect")
        // Stored before launching so later refreshes use this request.
        pendingRequest = authenticator.getConnectRequest(binding.connectView)
        authenticator.launch(authenticatorLauncher)
    }

    private fun handleAuthResult(result: ActivityResult) {
        authenticator.handleResult(result.resultCode, result.data)
    }

    private fun refreshAccount() {
        authenticator.refresh(binding.connectView, pendingRequest)
    }

    class AccountFetchedEvent(private val success: Boolean) {
        val isSuccess: Boolean
            get() = success
    }

    /**
     * Delivered on the main thread; a failed fetch posts nothing further.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountFetched(event: AccountFetchedEvent) {
        if (event.isSuccess) {
            EventBus.getDefault().post(RemoteAccounts.AccountUpdatedEvent())
        }
    }

    // Refreshes the connect view again after two minutes
    private fun scheduleRefresh() {
        // 2 * 60 * 1000 = 120000 ms; the Long literal makes the product a Long.
        handler.postDelayed(refreshReceiver, 2 * 60 * 1000L)
    }
}
