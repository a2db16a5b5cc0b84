/*
 * Lets the user pick a cloud provider from AppRegistry.getAccountFactories() and connect an
 * account for it. A tap builds an account and its CloudConnector, swaps the list for a progress
 * view and starts authentication. Auth results come back through the launcher or through
 * onActivityResult, and both are handed to pendingConnection. ConnectCallback then fetches account
 * info off the main thread and posts AccountAdded on EventBus. onAccountAdded receives that event,
 * returns RESULT_OK and finishes. If the connect fails, the list is shown again.
 */
package com.cylenex.autosync.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AccountEvents
import com.cylenex.autosync.app.BaseActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.compat.ActivityConnectAccountBinding
import app.compat.AlertDialogBuilder
import app.compat.AppRegistry
import app.compat.BackgroundTasks
import app.compat.CloudAccount
import app.compat.CloudConnector
import app.compat.EditTextUtils
import app.compat.ConnectAccountBinding
import app.compat.Logger2

class ConnectAccountActivity : BaseActivity() {

    private lateinit var binding: ActivityConnectAccountBinding
    private lateinit var cloudListAdapter: AccountAdapter
    private lateinit var authenticatorLauncher: ActivityResultLauncher<Intent>
    /**
     * Connector from the most recent tap, or null before any tap; each tap replaces it, so results
     * go only to the latest connector.
     */
    private var pendingConnection: CloudConnector? = null
    /**
     * Main-looper handler that ConnectCallback uses to show a toast from its background task;
     * assigned in onCreate.
     */
    private lateinit var handler: Handler

    /**
     * Any AccountAdded event ends the activity, whatever the payload. ThreadMode.MAIN runs
     * setResult and finish on the UI thread even though the event is posted from a background
     * task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountAdded(event: AccountEvents.AccountAdded?) {
        setResult(RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val connection = pendingConnection
        // The connector sees the result first; when it returns true the result is consumed and
        // super never sees it.
        if (connection != null && connection.handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthenticationErrorMessage(errorMessage: CloudConnector.ErrorMessage) {
        // The subscriber stays registered until onDestroy, so errors arriving while paused or
        // stopped are dropped, not queued.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        AlertDialogBuilder(this)
            .setTitle(R.string.title_connect_error)
            .setMessage(errorMessage.getMessageRes())
            .setPositiveButton(R.string.label_ok, null)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_connect_account)
        binding = bindContentView<ActivityConnectAccountBinding>(R.layout.activity_connect_account)
        val accountFactories = ArrayList<AppRegistry>()
        accountFactories.addAll(AppRegistry.getAccountFactories())
        binding.cloudList.setDivider(null)
        cloudListAdapter = AccountAdapter(accountFactories)
        binding.cloudList.setAdapter(cloudListAdapter)
        binding.cloudList.setOnItemClickListener { _, _, position, _ ->
            val selected = cloudListAdapter.getItem(position)
            // A null account leaves the UI unchanged and stores no connector.
            val account = selected.createAccount() ?: return@setOnItemClickListener

            val connector = account.createConnector(this@ConnectAccountActivity)
            pendingConnection = connector
            connector.setCallback(ConnectCallback(account, this))

            // The progress view stays up until the connect finishes; onConnectFailed restores the
            // list.
            binding.scrollView.visibility = View.GONE
            binding.progressView.visibility = View.VISIBLE
            connector.startAuthentication(authenticatorLauncher)
        }

        // Registered during onCreate; the item listener only uses it on a later tap, after this
        // assignment.
        authenticatorLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val connection = pendingConnection
            if (connection != null) {
                connection.handleAuthResult(result.resultCode, result.data)
            }
        }

        handler = Handler(Looper.getMainLooper())
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // Below Android P the scroll view is reset to the top; post defers this until after
        // layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            binding.scrollView.post {
                binding.scrollView.scrollTo(0, 0)
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Gives the pending connector a call on every return to the foreground; no-op before the
        // first tap.
        pendingConnection?.resume()
    }

    inner class AccountItem(accountFactory: AppRegistry) {
        val name: String = accountFactory.getName()
        val titleRes: Int = accountFactory.getTitleRes()
        /**
         * The icon comes from the activity alone, not from accountFactory.
         */
        val iconRes: Int = EditTextUtils.getAccountIconRes(this@ConnectAccountActivity)
    }

    inner class AccountAdapter(
        private val accountFactories: List<AppRegistry>
    ) : ArrayAdapter<AppRegistry>(this@ConnectAccountActivity, R.layout.item_connect_account, accountFactories) {
        /**
         * Reads from the adapter's own list, the same one the item click handler indexes.
         */
        override fun getItem(position: Int): AppRegistry = accountFactories[position]

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused only if it carries a binding; otherwise a fresh row is
            // inflated without attaching it to parent.
            var binder: ConnectAccountBinding? =
                if (convertView != null) DataBindingUtil.getBinding<ConnectAccountBinding>(convertView) else null
            if (binder == null) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                binder = DataBindingUtil.inflate<ConnectAccountBinding>(inflater, R.layout.item_connect_account, parent, false)!!
            }
            binder.setModel(AccountItem(accountFactories[position]))
            binder.executePendingBindings()
            return binder.root
        }
    }

    /**
     * Holds the activity strongly while a background fetch runs.
     */
    private class ConnectCallback(
        private val account: CloudAccount,
        private val activity: ConnectAccountActivity
    ) : CloudConnector.Callback() {
        override fun onConnectStarted() {
            BackgroundTasks.execute {
                // A failed fetch is logged and toasted via the main handler, but the flow
                // continues: identity is still filled and AccountAdded still posted, so the
                // activity finishes either way.
                try {
                    account.fetchAccountInfo()
                } catch (e: Exception) {
                    Logger2.logErrorWithException("Error fetching account info email={}", account.email, e)
                    activity.handler.post {
                        Toast.makeText(activity, "Can't read account info:\n${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
                // Writes the value from getIdentity back through setIdentity only when identity is
                // reported missing.
                if (account.isIdentityMissing) {
                    account.setIdentity(account.getIdentity())
                }
                EventBus.getDefault().post(AccountEvents.AccountAdded())
            }
        }

        override fun onConnectFailed() {
            Logger2.logError("Connect failed")
            // pendingConnection is kept, so later results still reach this connector.
            activity.binding.scrollView.visibility = View.VISIBLE
            activity.binding.progressView.visibility = View.GONE
        }
    }
}
