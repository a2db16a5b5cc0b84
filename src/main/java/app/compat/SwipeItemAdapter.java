/*
 * Wraps another adapter and adds swipe state: it tracks one pending swipe by item id, keeps the
 * SwipeHelper's swiped position in step with inserts, removals and moves, and resets a holder's
 * swipe state on recycle. A SwipeHelper drives it through startPending, updateItem,
 * updateItemWithFlags, startSwipe and finishSwipe, while decisions go to the SwipeCallback
 * delegate. helper stays null until startPending stores it; isSwiping, finishSwipe and binding a
 * swipeable holder all read it unchecked.
 */
package app.compat;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class SwipeItemAdapter<VH extends RecyclerView.ViewHolder> extends WrapperAdapter<VH> {

    private interface SwipeListener extends SwipeCallback {
    }

    private SwipeHelper helper;
    /**
     * startPending sets it to the swiped item's id and startSwipe resets it to NO_ID; hasPending
     * treats any other value as pending.
     */
    private long pendingId;
    /**
     * True only while delegate.onSwipeStarted runs, so a full data change inside that callback
     * keeps the pending swipe.
     */
    private boolean animating;
    private SwipeCallback delegate;

    private void cancelPending() {
        if (helper != null) {
            helper.cancelSwipe();
        }
    }

    /**
     * Half-open range: start 3 with count 2 covers 3 and 4 only.
     */
    private static boolean inRange(int index, int start, int count) {
        return index >= start && index < start + count;
    }

    // Fixed offset for a finished swipe in the given direction
    private static float swipeFraction(int direction, int state) {
        // Only states 1 and 2 give an offset; directions 2 and 3 are negative, 4 and 5 positive,
        // anything else yields 0.
        if (state == 1 || state == 2) {
            switch (direction) {
                case 2:
                    return -65536.0f;
                case 3:
                    return -65537.0f;
                case 4:
                    return 65536.0f;
                case 5:
                    return 65537.0f;
                default:
                    break;
            }
        }
        return 0.0f;
    }

    private static float itemFraction(SwipeableHolder holder, boolean horizontal) {
        return horizontal ? holder.getHorizontalAmount() : holder.getVerticalAmount();
    }

    private static void applyFlags(RecyclerView.ViewHolder holder, int flags) {
        // Holders that are not swipeable are left untouched.
        if (!(holder instanceof SwipeableHolder)) {
            return;
        }

        SwipeableHolder hh = (SwipeableHolder) holder;
        int swipeFlags = hh.getSwipeFlags();
        // The high bit marks flags that differ from the previous ones
        if (swipeFlags == -1 || (((swipeFlags ^ flags) & 0x7fffffff) != 0)) {
            // A fresh holder (-1) always gets the high bit; stored 1 with new flags 3 gives 3 |
            // 0x80000000; stored 3 | 0x80000000 with new 3 compares equal under the mask and
            // stores plain 3.
            hh.setSwipeFlags(flags | 0x80000000);
        } else {
            hh.setSwipeFlags(flags);
        }

    }

    private static void applyOffset(SwipeableHolder holder, float offset, boolean horizontal) {
        if (horizontal) {
            holder.setHorizontalAmount(offset);
        } else {
            holder.setVerticalAmount(offset);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder, int pos) {
        super.onViewRecycled(holder, pos);
        // Recycling the holder that shows the pending item cancels the swipe; this relies on
        // helper being set whenever pendingId names an item.
        if (pendingId != RecyclerView.NO_ID && pendingId == holder.getItemId()) {
            helper.cancelSwipe();
        }

        if (holder instanceof SwipeableHolder) {
            if (helper != null) {
                helper.onViewRecycled(holder);
            }

            // Clears result, state and both amounts and re-enables swiping, then stops any
            // animation on the swipeable view and zeroes its translation, so a reused holder
            // starts clean.
            SwipeableHolder hh = (SwipeableHolder) holder;
            hh.setSwipeResult(0);
            hh.setSwipeState(0);
            hh.setHorizontalAmount(0.0f);
            hh.setVerticalAmount(0.0f);
            hh.setSwipeEnabled(true);
            final View fg = SwipeViews.getSwipeableView(hh);
            if (fg != null) {
                ViewAnimations.animate(fg).cancel();
                fg.setTranslationX(0.0f);
                fg.setTranslationY(0.0f);
            }
        }

    }

    @Override
    protected void onWrappedDataChanged() {
        // A full data change cancels the pending swipe unless it happens during onSwipeStarted.
        if (hasPending() && !animating) {
            cancelPending();
        }
        super.onWrappedDataChanged();
    }

    @Override
    protected void onWrappedRangeChanged(int start, int count) {
        super.onWrappedRangeChanged(start, count);
    }

    @Override
    protected void onWrappedRangeChanged(int start, int count, Object payload) {
        super.onWrappedRangeChanged(start, count, payload);
    }

    @Override
    protected void onWrappedRangeInserted(int start, int count) {
        // Inserts at or before the swiped position shift it by count: swiped 5 with 2 inserted at
        // 5 becomes 7; an insert at 6 leaves 5.
        if (hasPending()) {
            int pos = helper.getSwipedPosition();
            if (pos >= start) {
                helper.setSwipedPosition(pos + count);
            }
        }

        super.onWrappedRangeInserted(start, count);
    }

    @Override
    protected void onWrappedRangeRemoved(int start, int count) {
        if (hasPending()) {
            final int pos = helper.getSwipedPosition();
            // Removing the swiped item cancels the swipe; a removal wholly before it shifts it
            // back. Swiped 5 with start 2, count 2 becomes 3; start 4, count 3 covers 4 to 6 and
            // cancels.
            if (inRange(pos, start, count)) {
                cancelPending();
            } else if (start < pos) {
                helper.setSwipedPosition(pos - count);
            }
        }

        super.onWrappedRangeRemoved(start, count);
    }

    @Override
    protected void onWrappedRangeMoved(int from, int to, int count) {
        if (hasPending()) {
            // Moves are not tracked by position; any move while a swipe is pending resets the
            // helper.
            helper.reset();
        }

        super.onWrappedRangeMoved(from, to, count);
    }

    int getSwipeFlags(RecyclerView.ViewHolder vh, int pos, int dir, int state) {
        return delegate.getSwipeFlags(vh, pos, dir, state);
    }

    protected boolean hasPending() {
        return pendingId != RecyclerView.NO_ID;
    }

    /**
     * Clears the pending id before asking the delegate for the action, so hasPending is false
     * afterwards.
     */
    SwipeAction startSwipe(RecyclerView.ViewHolder vh, int pos, int dir) {
        pendingId = RecyclerView.NO_ID;
        return delegate.onSwipeItem(vh, pos, dir);
    }

    /**
     * vh must be a SwipeableHolder; every item is rebound after the finisher runs.
     */
    void finishSwipe(RecyclerView.ViewHolder vh, int pos, int dir, int state, SwipeAction finisher) {
        SwipeableHolder hh = (SwipeableHolder) vh;
        hh.setSwipeResult(dir);
        hh.setSwipeState(state);

        // State 3 keeps the current amount; other states take the fixed offset from swipeFraction
        // on the helper's axis.
        if (state != 3) {
            applyOffset(hh, swipeFraction(dir, state), isSwiping());
        }

        finisher.perform();

        notifyDataSetChanged();
    }

    void startPending(SwipeHelper helper, RecyclerView.ViewHolder vh, int pos, long id) {
        this.helper = helper;
        pendingId = id;
        // Brackets the delegate call so onWrappedDataChanged keeps the pending swipe during it.
        animating = true;
        delegate.onSwipeStarted(vh, pos);
        animating = false;
    }

    void updateItem(RecyclerView.ViewHolder vh, int pos, float delta, boolean canDisplace, boolean active, boolean notify) {
        SwipeableHolder hh = (SwipeableHolder) vh;
        // The adjusted delta goes to the first amount when active, else to the second, and the
        // other is zeroed.
        delta = SwipeHelper.adjustAmount(hh, active, delta, canDisplace, hh.isProportional());
        if (active) {
            hh.setAmounts(delta, 0.0f, notify);
        } else {
            hh.setAmounts(0.0f, delta, notify);
        }
    }

    void updateItemWithFlags(RecyclerView.ViewHolder vh, int pos, float delta, boolean canDisplace, boolean active, boolean notify, int action) {
        // The delegate sees the action before the amounts change.
        delegate.onSwipeUpdated(vh, pos, action);
        updateItem(vh, pos, delta, canDisplace, active, notify);
    }

    private boolean isSwiping() {
        // Returns the helper's horizontal orientation; helper must already be set.
        return helper.isHorizontal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        SwipeableHolder hh = (holder instanceof SwipeableHolder) ? (SwipeableHolder) holder : null;
        // Amount along the helper's axis before the wrapped adapter binds, compared with the value
        // after binding.
        float currentFraction = (hh != null) ? itemFraction(hh, isSwiping()) : 0f;

        if (hasPending()) {
            // Flags are 3 for the pending item, 1 for the others while a swipe is pending, and 0
            // when none is.
            applyFlags(holder, (holder.getItemId() == pendingId) ? 3 : 1);
            super.onBindViewHolder(holder, position, payloads);
        } else {
            applyFlags(holder, 0);
            super.onBindViewHolder(holder, position, payloads);
        }

        if (hh != null) {
            float newFraction = itemFraction(hh, isSwiping());
            boolean canDisplace = hh.isProportional();
            boolean helperOrHelperUpdating = helper.isActive();
            boolean helperHasHolder = helper.isAnimating(holder);
            // Skips only when the amount is unchanged and the helper is active or animating this
            // holder; otherwise the helper re-applies the slide from the old to the new amount.
            if (!(currentFraction == newFraction && (helperOrHelperUpdating || helperHasHolder))) {
                helper.applySlideAmount(holder, position, currentFraction, newFraction, canDisplace, isSwiping(), true, helperOrHelperUpdating);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        if (vh instanceof SwipeableHolder) {
            ((SwipeableHolder) vh).setSwipeFlags(-1);
        }

        return vh;
    }

    protected SwipeItemAdapter(SwipeCallback delegate) {
        super(null);
        // The delegate is called without null checks, so it must not be null.
        this.delegate = delegate;
    }
}
