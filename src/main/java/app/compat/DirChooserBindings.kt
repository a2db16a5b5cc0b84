/*
 * Holds two hand-written bindings. One is for the folder choosers' page, whose views are found
 * once by id. The other is for an account row, whose text is refreshed through bind after item is
 * assigned.
 */
package app.compat

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R
import com.cylenex.autosync.dirchooser.RemoteDirChooser

/** dir_chooser: the folder choosers' page. */
class DirChooserBinding(root: View) : IdBinding(root) {
    val currentDir: TextView = find(R.id.currentDir)
    val accountSpinner: Spinner = find(R.id.accountSpinner)
    val list: ListView = find(R.id.list)
    val message: TextView = find(R.id.message)
    val progress: View = find(R.id.progress)
    val selectButton: Button = find(R.id.selectButton)
    val newFolderButton: Button = find(R.id.newFolderButton)

    companion object {
        // Inflated with no parent, so the layout's root params take effect only when the view is
        // attached.
        fun inflate(inflater: LayoutInflater) = DirChooserBinding(inflater.inflate(R.layout.dir_chooser, null))
    }
}

/** account_item: an account in the remote chooser's account spinner. */
class AccountItemBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    /**
     * Uses the platform text1 id, so account_item must contain a view with that id.
     */
    private val accountName: TextView = find(android.R.id.text1)

    var item: RemoteDirChooser.AccountBindingItem? = null
        set(value) { field = value; changed() }

    override fun bind() {
        // A null item clears the text.
        accountName.text = item?.getAccountName()
    }
}
