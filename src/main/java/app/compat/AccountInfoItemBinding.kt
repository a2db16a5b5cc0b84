/*
 * Binds one account row's title, subtitle, usage and disconnected-message views, each passed to
 * find with its R.id at construction, to an AccountItemView.AccountItem; setAccountItem stores the
 * item and calls changed, and bind copies its values into the views.
 */
package app.compat

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R

class AccountInfoItemBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val accountTitle: TextView = find(R.id.accountTitle)
    val accountSubtitle: TextView = find(R.id.accountSubtitle)
    val accountUsage: TextView = find(R.id.accountUsage)
    val accountDisconnectedMessage: TextView = find(R.id.accountDisconnectedMessage)
    private var item: AccountItemView.AccountItem? = null

    fun setAccountItem(item: AccountItemView.AccountItem) {
        this.item = item
        changed()
    }

    /**
     * Does nothing until an item is set; the subtitle shows only when expanded and non-null, usage
     * when hasUsage, the message when not connected.
     */
    override fun bind() {
        val item = item ?: return
        accountTitle.text = item.title
        accountSubtitle.text = item.subtitle
        accountSubtitle.visibility = if (item.expanded && item.subtitle != null) View.VISIBLE else View.GONE
        accountUsage.text = item.usagePercentText
        accountUsage.visibility = if (item.hasUsage) View.VISIBLE else View.GONE
        accountDisconnectedMessage.visibility = if (item.connected) View.GONE else View.VISIBLE
    }
}
