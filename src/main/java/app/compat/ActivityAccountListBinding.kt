/*
 * Holds the account list screen's container and add-account button, each taken from find with its
 * R.id at construction; it binds no data.
 */
package app.compat

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R

class ActivityAccountListBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val accountList: LinearLayout = find(R.id.accountList)
    val addAccountButton: Button = find(R.id.addAccountButton)
}
