/*
 * Wraps another adapter so one RecyclerView shows a fixed header view, that adapter's rows, then a
 * fixed footer view. Position 0 is the header, the last position is the footer, and any other
 * position p is p - 1 in the inner adapter. An observer forwards the inner adapter's change
 * notices shifted by one, so this list follows it.
 */
package app.compat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Shows [header], the items of [items], then [footer] in one list. */
class MergedAdapter<VH : RecyclerView.ViewHolder>(
    private val items: RecyclerView.Adapter<VH>,
    private val header: View,
    private val footer: View,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class FixedHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        items.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + 1, count)
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(start + 1, count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + 1, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + 1, count)
            // A single moved row is forwarded as a shifted move; a larger block falls back to a
            // full refresh because notifyItemMoved moves one position only.
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) =
                if (count == 1) notifyItemMoved(from + 1, to + 1) else notifyDataSetChanged()
        })
    }

    /**
     * Always two more than the inner count, so an empty inner adapter still shows header and
     * footer.
     */
    override fun getItemCount() = items.itemCount + 2

    override fun getItemViewType(position: Int) = when (position) {
        0 -> HEADER
        itemCount - 1 -> FOOTER
        else -> items.getItemViewType(position - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        HEADER -> FixedHolder(header)
        FOOTER -> FixedHolder(footer)
        else -> items.onCreateViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Fixed holders already hold their view, so only inner rows are bound, at the shifted
        // position.
        if (holder !is FixedHolder) items.onBindViewHolder(holder as VH, position - 1)
    }

    private companion object {
        const val HEADER = Int.MIN_VALUE
        const val FOOTER = Int.MIN_VALUE + 1
    }
}
