/*
 * Holds connectView and linkView, found by id when the binding is built over root. inflate
 * inflates R.layout.mega_setup with the given parent and attach flag, then builds the binding from
 * the view that inflate returns.
 */
package app.compat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R

class MegaSetupBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val connectView: TextView = find(R.id.connectView)
    val linkView: TextView = find(R.id.linkView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            MegaSetupBinding(null, inflater.inflate(R.layout.mega_setup, parent, attach))
    }
}
