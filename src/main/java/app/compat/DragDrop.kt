package app.compat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Callbacks of an adapter whose rows can be reordered by dragging (positions are adapter positions). */
interface DraggableItemAdapter<VH : RecyclerView.ViewHolder> {
    fun onCheckCanStartDrag(holder: VH, position: Int, x: Int, y: Int): Boolean
    fun getItemDraggableRange(holder: VH, position: Int): DraggableRange?
    fun onMoveItem(fromPosition: Int, toPosition: Int)
    fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean
    fun onItemDragStarted(position: Int)
    fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean)
}

/** Positions start..end (inclusive) that a dragged row may be dropped on. */
class DraggableRange(val start: Int, val end: Int)

/** Row holder that learns the drag state at each bind: bit 1 a drag runs, bit 2 this row is dragged, top bit set on every bind. */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var flags = 0
}

/** The list's item animator; change animations are off so rows rebound during a drag don't flash. */
class ItemAnimator : DefaultItemAnimator() {
    init { supportsChangeAnimations = false }
}

/** Reorders the rows of a [DraggableItemAdapter] by long-press dragging (through ItemTouchHelper). */
class RecyclerViewDragDropManager {
    private var onLongPress = true
    private var draggedId = RecyclerView.NO_ID
    private var fromPosition = RecyclerView.NO_POSITION
    private lateinit var adapter: DraggableItemAdapter<RecyclerView.ViewHolder>
    private lateinit var wrapped: RecyclerView.Adapter<RecyclerView.ViewHolder>

    fun setInitiateOnLongPress(value: Boolean) { onLongPress = value }

    /** Dragging starts only on a long press here; a drag handle that starts it on move is not used. */
    fun setInitiateOnMove(@Suppress("UNUSED_PARAMETER") value: Boolean) {}

    @Suppress("UNCHECKED_CAST")
    fun <VH : RecyclerView.ViewHolder, A> createWrappedAdapter(inner: A): RecyclerView.Adapter<VH>
            where A : RecyclerView.Adapter<VH>, A : DraggableItemAdapter<VH> {
        adapter = inner as DraggableItemAdapter<RecyclerView.ViewHolder>
        wrapped = Wrapper(inner as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        return wrapped as RecyclerView.Adapter<VH>
    }

    fun attachRecyclerView(recyclerView: RecyclerView) = ItemTouchHelper(callback).attachToRecyclerView(recyclerView)

    private fun flagsFor(id: Long) = Int.MIN_VALUE or
        (if (draggedId != RecyclerView.NO_ID) 1 else 0) or (if (id == draggedId && id != RecyclerView.NO_ID) 2 else 0)

    private val callback = object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled() = onLongPress
        override fun isItemViewSwipeEnabled() = false

        override fun getMovementFlags(rv: RecyclerView, holder: RecyclerView.ViewHolder): Int {
            val pos = holder.bindingAdapterPosition
            return if (pos >= 0 && adapter.onCheckCanStartDrag(holder, pos, 0, 0))
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) else 0
        }

        override fun canDropOver(rv: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = current.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            val range = adapter.getItemDraggableRange(current, from)
            return (range == null || to in range.start..range.end) && adapter.onCheckCanDrop(from, to)
        }

        override fun onMove(rv: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = holder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            adapter.onMoveItem(from, to)
            wrapped.notifyItemMoved(from, to)
            return true
        }

        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(holder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                fromPosition = holder.bindingAdapterPosition
                draggedId = holder.itemId
                adapter.onItemDragStarted(fromPosition)
            }
        }

        override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
            super.clearView(rv, holder)
            if (draggedId == RecyclerView.NO_ID) return
            draggedId = RecyclerView.NO_ID
            adapter.onItemDragFinished(fromPosition, holder.bindingAdapterPosition, true)
        }

        override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}
    }

    /** Hands the drag state to each [BaseViewHolder] before the inner adapter binds it. */
    private inner class Wrapper(private val inner: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        init {
            setHasStableIds(inner.hasStableIds())
            inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() = notifyDataSetChanged()
                override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
                override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(start, count, payload)
                override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start, count)
                override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start, count)
                override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyItemMoved(from, to)
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inner.onCreateViewHolder(parent, viewType)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? BaseViewHolder)?.flags = flagsFor(getItemId(position))
            inner.onBindViewHolder(holder, position)
        }
        override fun getItemCount() = inner.itemCount
        override fun getItemViewType(position: Int) = inner.getItemViewType(position)
        override fun getItemId(position: Int) = inner.getItemId(position)
    }
}
