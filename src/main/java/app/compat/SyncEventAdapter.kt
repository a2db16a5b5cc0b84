/*
 * Pages SyncEvent rows into history view holders built with the theme colors, which are read once
 * at construction. Diff lets PagingDataAdapter match items by id and redraw only the rows whose
 * data changed.
 */
package app.compat

import android.content.Context
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil

/** The history rows, one per [SyncEvent], paged from the event database. */
class SyncEventAdapter(context: Context) : PagingDataAdapter<SyncEvent, HistoryViewHolder>(Diff) {
    private val colors = ThemeColors.of(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HistoryViewHolder.create(colors, parent)

    /**
     * getItem returns null for a placeholder that has not loaded yet, and bind receives it as it
     * is.
     */
    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) = holder.bind(getItem(position))

    private object Diff : DiffUtil.ItemCallback<SyncEvent>() {
        override fun areItemsTheSame(a: SyncEvent, b: SyncEvent) = a.id == b.id
        override fun areContentsTheSame(a: SyncEvent, b: SyncEvent) = a == b
    }
}
