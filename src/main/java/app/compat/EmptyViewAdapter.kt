/*
 * Wraps another RecyclerView adapter. Its positions shift by one when a header is present, and a
 * single empty-view row takes the place of its rows while it has none. An observer on the inner
 * adapter relays each change with the same offset. It switches to a full refresh whenever the list
 * moves between empty and non-empty, because that swaps the empty row in or out.
 */
package app.compat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Shows [inner]'s rows after an optional [header], or [emptyView] while [inner] has none. */
@Suppress("UNCHECKED_CAST", "NotifyDataSetChanged")
class EmptyViewAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>, private val header: View?, private val emptyView: View) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inner = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private val offset get() = if (header != null) 1 else 0
    private val isEmpty get() = inner.itemCount == 0

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    init {
        inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + offset, count)
            // An item count equal to the inserted count means the list was empty before, so the
            // empty row must go; for example, inserting 3 rows into an empty list.
            override fun onItemRangeInserted(start: Int, count: Int) =
                if (inner.itemCount == count) notifyDataSetChanged() else notifyItemRangeInserted(start + offset, count)
            // A removal that empties the list must bring the empty row back.
            override fun onItemRangeRemoved(start: Int, count: Int) =
                if (isEmpty) notifyDataSetChanged() else notifyItemRangeRemoved(start + offset, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyItemMoved(from + offset, to + offset)
        })
    }

    /**
     * For example, with a header and an empty inner list this gives 2 rows; with a header and 5
     * inner rows it gives 6.
     */
    override fun getItemCount() = offset + if (isEmpty) 1 else inner.itemCount

    override fun getItemViewType(position: Int) = when {
        position < offset -> HEADER
        isEmpty -> EMPTY
        else -> inner.getItemViewType(position - offset)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // Header and empty views are single instances, so each can back only one holder. HEADER is
        // returned only when offset is 1, so header is non-null here.
        HEADER -> Holder(header!!)
        EMPTY -> Holder(emptyView)
        else -> inner.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and empty rows are fixed views that need no binding.
        if (holder !is Holder) inner.onBindViewHolder(holder, position - offset)
    }

    private companion object {
        /**
         * Extreme values keep these types apart from the inner adapter's view types; a clash would
         * route its rows to the wrong holder.
         */
        const val HEADER = Int.MIN_VALUE
        const val EMPTY = Int.MIN_VALUE + 1
    }
}
