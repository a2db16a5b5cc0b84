package app.compat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The storage spaces at the root of a remote chooser (My files, Shared...), each with its icon. */
class RootEntryAdapter(context: Context, entries: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, entries) {
    /**
     * Lazy, so CloudPathHelper is first asked when a row is drawn, not when the adapter is built.
     */
    private val spaces by lazy { listOf(CloudPathHelper.getMyFilesSpace(), CloudPathHelper.getSharedSpace()) }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // Entries matching no space get icon 0, which clears any icon a recycled view had.
        val icon = spaces.find { it.name == getItem(position) }?.iconRes ?: 0
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        // The gap between icon and text equals the row's start padding.
        view.compoundDrawablePadding = view.paddingStart
        return view
    }
}
