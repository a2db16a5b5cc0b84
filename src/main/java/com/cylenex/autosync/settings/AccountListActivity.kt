package com.cylenex.autosync.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.compat.AccountListItemBinding
import app.compat.ActivityAccountListBinding
import app.compat.AlertDialogBuilder
import app.compat.AppRegistry
import app.compat.BackgroundTasks
import app.compat.CloudAccount
import app.compat.CloudConnector
import app.compat.Logger2
import app.compat.StringTemplate
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AccountEvents
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.util.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The connected accounts with their quota; add, edit, reconnect and remove them. */
class AccountListActivity : BaseActivity() {
    private lateinit var binding: ActivityAccountListBinding
    private lateinit var editLauncher: ActivityResultLauncher<Intent>
    private lateinit var addLauncher: ActivityResultLauncher<Intent>
    private lateinit var loginLauncher: ActivityResultLauncher<Intent>
    private var pendingConnection: CloudConnector? = null

    /** Row model of [AccountListItemBinding]. */
    inner class AccountInfo(val account: CloudAccount) {
        fun getCloudStorageName(): String = account.cloudName
        fun hasQuota(): Boolean = account.isConnected() && account.totalQuota > 0
        fun getDisplayName(): String = account.displayName
        fun getIconResource(): Int = account.iconResId
        fun getTypeLabel(): String? = if (AppRegistry.hasMultipleTypes()) account.accountTypeName else null
        fun isConnected(): Boolean = account.isConnected()
        fun getThemeColor(): Int = account.accountColor
        fun getEmail(): String? = account.userEmail
        fun getStatusText(): String? = null

        fun getQuotaText(): String = StringTemplate.from(this@AccountListActivity, R.string.usedQuota)
            .put("used_quota", Utils.formatSize(account.usedQuota))
            .put("total_quota", Utils.formatSize(account.totalQuota)).format().toString()

        fun connect(view: View) = reconnect(account)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_accounts)
        binding = bindContentView(R.layout.activity_account_list)
        editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onEditResult(it) }
        addLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { showAccounts() }
        loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            pendingConnection?.handleAuthResult(result.resultCode, result.data)
        }
        binding.addAccountButton.setOnClickListener {
            addLauncher.launch(Intent(this, ConnectAccountActivity::class.java))
        }
        EventBus.getDefault().register(this)
        showAccounts()
        // The quota shown is the one stored at the last log-in: read the connected accounts' info again.
        fetchAccountInfo(CloudAccount.getAccounts().filter { it.isConnected() })
    }

    /** Reads the accounts' info (quota) again in the background, then shows the list; [onError] runs on the UI thread. */
    private fun fetchAccountInfo(accounts: List<CloudAccount>, onError: (Exception) -> Unit = {}) {
        BackgroundTasks.execute {
            for (account in accounts) {
                try {
                    account.fetchAccountInfo()
                } catch (e: Exception) {
                    Logger2.error("Error fetching account info", e)
                    runOnUiThread { onError(e) }
                }
            }
            runOnUiThread { showAccounts() }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountAdded(event: AccountEvents.AccountAdded?) = showAccounts()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthenticationErrorMessage(errorMessage: CloudConnector.ErrorMessage) {
        AlertDialogBuilder(this)
            .setTitle(R.string.title_connect_error)
            .setMessage(errorMessage.getMessageRes())
            .setPositiveButton(R.string.label_ok, null)
            .show()
    }

    private fun showAccounts() {
        binding.accountList.removeAllViews()
        for (account in CloudAccount.getAccounts()) {
            val row = AccountListItemBinding(null, LayoutInflater.from(this).inflate(R.layout.account_list_item, binding.accountList, false))
            row.setAccount(AccountInfo(account))
            val edit = View.OnClickListener {
                editLauncher.launch(Intent(this, AccountEditActivity::class.java).putExtra(AccountEditActivity.EXTRA_ACCOUNT_ID, account.accountId))
            }
            row.root.setOnClickListener(edit)
            row.accountOptions.setOnClickListener(edit)
            row.executePendingBindings()
            binding.accountList.addView(row.root)
        }
    }

    private fun onEditResult(result: ActivityResult) {
        val account = CloudAccount.fromId(result.data?.getStringExtra(AccountEditActivity.EXTRA_ACCOUNT_ID))
        when (result.resultCode) {
            AccountEditActivity.ACCOUNT_DELETED -> if (account != null) {
                account.disconnect()
                AppRegistry.removeAccount(account)
            }
            AccountEditActivity.ACCOUNT_CONNECT -> if (account != null) reconnect(account)
        }
        showAccounts()
    }

    /** Logs the account in again; its info is read afresh once the log-in screen returns a session. */
    private fun reconnect(account: CloudAccount) {
        val connector = account.createConnector(this)
        pendingConnection = connector
        connector.setCallback(object : CloudConnector.Callback() {
            override fun onConnectStarted() = fetchAccountInfo(listOf(account)) {
                Toast.makeText(this@AccountListActivity, it.message, Toast.LENGTH_LONG).show()
            }

            override fun onConnectFailed() = showAccounts()
        })
        connector.startAuthentication(loginLauncher)
    }
}
