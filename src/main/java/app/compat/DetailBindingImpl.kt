/*
 * Finds detail_item's views by id and hands them to the DetailBinding base. It declares no
 * variables, so every data-binding hook does nothing.
 */
package app.compat

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R

/** detail_item: one history row (HistoryViewHolder fills it). */
class DetailBindingImpl(component: DataBindingComponent?, root: View) : DetailBinding(
    component, root, 0, root as ConstraintLayout, root.findViewById<TextView>(R.id.titleView),
    root.findViewById<TextView>(R.id.subtitleView), root.findViewById<TextView>(R.id.valueView), root.findViewById<TextView>(R.id.footerView),
) {
    /**
     * Tags the root so the binding can be found from the view later.
     */
    init { setRootTag(root) }

    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
    /**
     * Returning false reports that no field change was handled and no variable was taken.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
}
