/*
 * Shows one cloud account's details in a data-bound row layout. The constructor inflates
 * account_info_item into the given parent. setRemoteAccount wraps the account in an AccountItem,
 * and the layout reads its properties for the name, quota and usage text. For a disconnected
 * account it also sets a message with a link that opens AccountListActivity from the nearest
 * activity found for this view.
 */
package app.compat

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.cylenex.autosync.R
import com.cylenex.autosync.settings.AccountListActivity
import com.cylenex.autosync.util.Utils
import kotlin.math.ceil

class AccountItemView(context: Context, parent: ViewGroup) : LinearLayout(context) {

    private val binding: AccountInfoItemBinding

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated row is added to parent itself, not to this
        // LinearLayout.
        binding = DataBindingUtil
            .inflate(inflater, R.layout.account_info_item, parent, true)
    }

    fun setRemoteAccount(account: CloudAccount, showDetails: Boolean) {
        binding.setAccountItem(AccountItem(account, showDetails))
        // Applies the new item at once rather than waiting for the next frame.
        binding.executePendingBindings()

        if (!account.isConnected()) {
            // The link target is just "#"; the lambda passed below handles the click.
            val message = String.format("%s<br><a href=\"#\">(%s)</a>",
                context.getString(R.string.message_account_disconnected),
                context.getString(R.string.label_manage_accounts))
            LinkTextHelper.setLinkText(binding.accountDisconnectedMessage, message) {
                try {
                    // When no activity is found, the click does nothing, and any failure to start
                    // it is logged, not rethrown.
                    Utils.findActivity(this@AccountItemView)?.let {
                        it.startActivity(Intent(it, AccountListActivity::class.java))
                    }
                } catch (e: Exception) {
                    Logger2.error("Unexpected exception", e)
                }
            }
        }
    }

    inner class AccountItem(private val account: CloudAccount, private val isExpanded: Boolean) {

        val serverUrl get() = account.serverUrl

        val displayName get() = account.displayName

        /**
         * Gives free space and free percent: a total of 1000 with 251 used is 25.1%, rounded up to
         * 26, so 74% is shown free. A total of zero or less shows the unknown label.
         */
        val usageText: String? get() {
            if (!account.isConnected()) return null

            return if (account.totalQuota <= 0) {
                context.getString(R.string.label_quota_unknown)
            } else {
                "${Utils.formatSize(account.totalQuota - account.usedQuota)} (${100 - ceil(account.usedQuota * 100.0 / account.totalQuota).toInt()}%)"
            }
        }

        val title get() = account.title

        val subtitle get() = account.subtitle

        val quotaLabel: String? get() {
            if (!account.isConnected()) return null
            return if (account.totalQuota <= 0) context.getString(R.string.label_quota_unknown)
            else Utils.formatSize(account.totalQuota)
        }

        val usagePercentText: String? get() {
            if (!account.isConnected()) return null
            return if (account.totalQuota <= 0) Utils.formatSize(account.usedQuota)
            else "${Utils.formatSize(account.usedQuota)} (${ceil((account.usedQuota * 100.0) / account.totalQuota).toInt()}%)"
        }

        val expanded get() = isExpanded

        val connected get() = account.isConnected()

        val hasQuota get() = account.isConnected() && account.totalQuota != 0L

        val hasUsage get() = account.isConnected() && account.usedQuota > 0
    }
}
