/*
 * Defines the contracts a swiping list adapter works through. A callback decides the allowed swipe
 * directions and supplies the action to run. Holders store their slide amounts and swipe state,
 * and a manager tracks the swiped position and applies slide amounts. WrapperAdapter forwards
 * every list call and every data-change notice of a wrapped adapter, so a subclass can add swipe
 * handling by overriding single hooks. adjustAmount converts slide amounts between pixels and
 * fractions of the view's size.
 */
package app.compat

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

// The swipe types that SwipeItemAdapter uses, with only the members it calls.

fun interface SwipeAction {
    /**
     * Runs the result of a finished swipe; the action comes from onSwipeItem.
     */
    fun perform()
}

interface SwipeCallback {
    fun getSwipeFlags(holder: RecyclerView.ViewHolder, position: Int, direction: Int, state: Int): Int
    /**
     * Returns an action instead of acting at once, so the caller decides when to run it.
     */
    fun onSwipeItem(holder: RecyclerView.ViewHolder, position: Int, direction: Int): SwipeAction
    fun onSwipeStarted(holder: RecyclerView.ViewHolder, position: Int)
    fun onSwipeUpdated(holder: RecyclerView.ViewHolder, position: Int, action: Int)
}

/** A view holder whose swipeable view slides by a horizontal or vertical amount. */
interface SwipeableHolder {
    fun getSwipeFlags(): Int
    fun setSwipeFlags(flags: Int)
    fun getHorizontalAmount(): Float
    fun setHorizontalAmount(amount: Float)
    fun getVerticalAmount(): Float
    fun setVerticalAmount(amount: Float)
    fun setAmounts(horizontal: Float, vertical: Float, notify: Boolean)
    fun setSwipeResult(result: Int)
    fun setSwipeState(state: Int)
    fun setSwipeEnabled(enabled: Boolean)
    /** Whether the amounts are fractions of the swipeable view's size rather than pixels. */
    fun isProportional(): Boolean
    /**
     * May return null, and adjustAmount then returns the amount unconverted.
     */
    fun getSwipeableView(): View?
}

object SwipeViews {
    @JvmStatic
    fun getSwipeableView(holder: SwipeableHolder): View? = holder.getSwipeableView()
}

/**
 * Returns ViewCompat's ViewPropertyAnimatorCompat for the view; nothing moves until a property is
 * set on it.
 */
object ViewAnimations {
    @JvmStatic
    fun animate(view: View) = ViewCompat.animate(view)
}

/** The swipe manager of a list: which item is swiped, and its slide. */
abstract class SwipeHelper {
    abstract fun cancelSwipe()
    abstract fun onViewRecycled(holder: RecyclerView.ViewHolder)
    abstract fun getSwipedPosition(): Int
    abstract fun setSwipedPosition(position: Int)
    abstract fun reset()
    abstract fun isHorizontal(): Boolean
    abstract fun isActive(): Boolean
    abstract fun isAnimating(holder: RecyclerView.ViewHolder): Boolean
    abstract fun applySlideAmount(holder: RecyclerView.ViewHolder, position: Int, from: Float, to: Float, proportional: Boolean, horizontal: Boolean, animate: Boolean, active: Boolean)

    companion object {
        /** Converts an amount between pixels and fractions of the swipeable view's size; 0 and the fixed ±65536/65537 offsets stay. */
        @JvmStatic
        fun adjustAmount(holder: SwipeableHolder, horizontal: Boolean, amount: Float, fromProportional: Boolean, toProportional: Boolean): Float {
            // Returns the amount as it is when both sides use the same unit, or when it is 0,
            // which is 0 in either unit. The ±65536 and ±65537 offsets also pass through unchanged
            // in both directions, so -65536f stays -65536f.
            if (fromProportional == toProportional || amount == 0f || Math.abs(amount) == 65536f || Math.abs(amount) == 65537f) return amount
            val view = holder.getSwipeableView() ?: return amount
            // Horizontal amounts scale by the view's width, vertical ones by its height.
            val size = (if (horizontal) view.width else view.height).toFloat()
            // Example: 150 pixels on a view 600 pixels wide gives 0.25, and 0.25 converted back
            // gives 150. On a view of size 0, conversion to a fraction yields 0 instead of
            // dividing by zero, and conversion to pixels yields 0 as well.
            return if (toProportional) (if (size == 0f) 0f else amount / size) else amount * size
        }
    }
}

/** Shows the items of a wrapped adapter and passes on its change notices through the onWrapped hooks. */
open class WrapperAdapter<VH : RecyclerView.ViewHolder>(private val wrapped: RecyclerView.Adapter<VH>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Sends each change of the wrapped adapter to an overridable hook, so a subclass can remap
        // or filter positions before this adapter notifies its own observers.
        wrapped?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = onWrappedDataChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = onWrappedRangeChanged(start, count)
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) = onWrappedRangeChanged(start, count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = onWrappedRangeInserted(start, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = onWrappedRangeRemoved(start, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = onWrappedRangeMoved(from, to, count)
        })
        // Copies the wrapped adapter's stable-ID setting. RecyclerView throws if that setting
        // changes once the adapter has observers, so it is set here in init, before any can
        // register.
        if (wrapped != null) setHasStableIds(wrapped.hasStableIds())
    }

    protected open fun onWrappedDataChanged() = notifyDataSetChanged()
    protected open fun onWrappedRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
    protected open fun onWrappedRangeChanged(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(start, count, payload)
    protected open fun onWrappedRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start, count)
    protected open fun onWrappedRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start, count)
    /**
     * Only a single-item move maps to notifyItemMoved. A move of several items is reported as a
     * full data change, since the adapter API has no range move.
     */
    protected open fun onWrappedRangeMoved(from: Int, to: Int, count: Int) =
        if (count == 1) notifyItemMoved(from, to) else notifyDataSetChanged()

    /**
     * Overload that also receives the view type, so a subclass can tell which holders it must
     * handle before passing them on.
     */
    open fun onViewRecycled(holder: RecyclerView.ViewHolder, viewType: Int) {
        @Suppress("UNCHECKED_CAST")
        wrapped?.onViewRecycled(holder as VH)
    }

    /**
     * Sends RecyclerView's recycle call through the overload, together with the holder's view
     * type.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = onViewRecycled(holder, holder.itemViewType)

    /**
     * Throws IllegalStateException when there is no wrapped adapter. With none, getItemCount is 0,
     * so RecyclerView does not normally ask for holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        checkNotNull(wrapped).onCreateViewHolder(parent, viewType)

    /**
     * Binds through the payload overload with an empty list, which means a full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The unchecked cast relies on holders coming from the wrapped adapter's
        // onCreateViewHolder.
        checkNotNull(wrapped).onBindViewHolder(holder as VH, position, payloads)
    }

    /**
     * With no wrapped adapter the list is empty, and item lookups give NO_ID and view type 0.
     */
    override fun getItemCount() = wrapped?.itemCount ?: 0
    override fun getItemId(position: Int) = wrapped?.getItemId(position) ?: RecyclerView.NO_ID
    override fun getItemViewType(position: Int) = wrapped?.getItemViewType(position) ?: 0
}
