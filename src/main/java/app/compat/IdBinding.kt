package app.compat

import android.view.View
import androidx.databinding.ViewDataBinding

/** Base of the hand-written bindings: views are found by id, and [bind] shows the bound values. */
abstract class IdBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    /**
     * Starts dirty, so the first executeBindings call runs bind().
     */
    private var dirty = true

    init {
        setRootTag(root)
    }

    /**
     * Throws if the id is not in the layout, instead of returning null.
     */
    protected fun <T : View> find(id: Int): T = root.findViewById<T>(id)!!

    protected fun changed() {
        // Marked dirty first, so hasPendingBindings reports the change before the rebind runs.
        dirty = true
        requestRebind()
    }

    protected open fun bind() {}

    override fun executeBindings() {
        // Cleared before bind(), so a change made during bind() marks the binding dirty again.
        dirty = false
        bind()
    }

    override fun invalidateAll() = changed()
    override fun hasPendingBindings() = dirty
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
}
