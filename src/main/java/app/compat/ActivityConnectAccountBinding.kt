/*
 * Gives the connect-account screen's scroll view, cloud ListView and progress view, each taken
 * from find at construction; it declares no bound data.
 */
package app.compat

import android.view.View
import android.widget.ListView
import android.widget.ScrollView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R

class ActivityConnectAccountBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val scrollView: ScrollView = find(R.id.scrollView)
    val cloudList: ListView = find(R.id.cloudList)
    val progressView: View = find(R.id.progressView)
}
