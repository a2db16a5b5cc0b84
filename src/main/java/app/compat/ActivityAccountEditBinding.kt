/*
 * Holds the account edit form's views, each passed to find with its R.id at construction, and
 * fills them from an AccountEditActivity.AccountViewModel; assigning viewModel stores the value
 * and then calls changed.
 */
package app.compat

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R
import com.cylenex.autosync.settings.AccountEditActivity

class ActivityAccountEditBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val accountEmail: TextView = find(R.id.accountEmail)
    val accountQuota: TextView = find(R.id.accountQuota)
    val connectButton: Button = find(R.id.connectButton)
    val accountName: EditText = find(R.id.accountName)
    val smartChangeDetection: CheckBox = find(R.id.smartChangeDetection)
    val autosyncWifi: CheckBox = find(R.id.autosyncWifi)
    val autosyncSelectedWifis: TextView = find(R.id.autosyncSelectedWifis)

    var viewModel: AccountEditActivity.AccountViewModel? = null
        set(value) {
            field = value
            changed()
        }

    /** The form takes the values once, when the model is set; later edits stay in the views. */
    override fun bind() {
        // With no model nothing changes; the connect button is hidden when connected, and a null
        // values leaves the name and checkbox as they are. Neither Wi-Fi view is touched here.
        val model = viewModel ?: return
        accountEmail.text = model.email
        accountQuota.text = model.quotaSummary
        connectButton.visibility = if (model.isConnected) View.GONE else View.VISIBLE
        model.values?.let {
            accountName.setText(it.accountName)
            smartChangeDetection.isChecked = it.smartChangeDetection
        }
    }
}
