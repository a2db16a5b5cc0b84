package app.compat;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * An item animator that forwards the animation callbacks to overridable hooks and to an
 * optional {@link AnimationListener}.
 */
public abstract class SwipeAnimationAdapter extends SimpleItemAnimator {

    // Private members
    private AnimationListener listener;

    /**
     * These overrides are final, so subclasses customise behaviour only through the protected on*
     * hooks. Each start first runs the hook, then tells the listener if one is set.
     */
    @Override
    public final void onAddFinished(RecyclerView.ViewHolder holder) {
        onAddFinished(holder, false);
    }

    /**
     * Finish callbacks reach only the subclass hook; the listener has no method for them.
     */
    @Override
    public final void onAddStarting(RecyclerView.ViewHolder holder) {
        onAddStarting(holder, false);
        if (listener != null) {
            listener.onAddStarted(holder);
        }
    }

    @Override
    public final void onChangeFinished(RecyclerView.ViewHolder holder, boolean fromMove) {
        onChangeFinished(holder);
    }

    /**
     * Change starts follow the same hook-then-listener order as add, move and remove.
     */
    @Override
    public final void onChangeStarting(RecyclerView.ViewHolder holder, boolean fromMove) {
        onChangeStarting(holder);
        if (listener != null) {
            listener.onChangeStarted(holder);
        }
    }

    @Override
    public final void onMoveFinished(RecyclerView.ViewHolder holder) {
        onMoveFinishedImpl(holder);
    }

    /**
     * Same order as the other starts: hook first, then the optional listener.
     */
    @Override
    public final void onMoveStarting(RecyclerView.ViewHolder holder) {
        onMoveStartingImpl(holder);
        if (listener != null) {
            listener.onMoveStarted(holder);
        }
    }

    @Override
    public final void onRemoveFinished(RecyclerView.ViewHolder holder) {
        onRemoveFinishedImpl(holder);
    }

    @Override
    public final void onRemoveStarting(RecyclerView.ViewHolder holder) {
        onRemoveStartingImpl(holder);
        if (listener != null) {
            listener.onRemoveStarted(holder);
        }
    }

    /**
     * Listener notified when an animation of a holder starts.
     */
    public interface AnimationListener {

        /**
         * The animation for an added holder has been started.
         *
         * @param item The ViewHolder which added.
         */
        void onAddStarted(RecyclerView.ViewHolder item);

        /**
         * The animation for a moved holder has been started.
         *
         * @param item The ViewHolder which moved.
         */
        void onMoveStarted(RecyclerView.ViewHolder item);

        /**
         * The animation for a changed holder has been started.
         *
         * @param item The ViewHolder which changed.
         */
        void onChangeStarted(RecyclerView.ViewHolder item);

        /**
         * The animation for a removed holder has been started.
         *
         * @param item The ViewHolder which removed.
         */
        void onRemoveStarted(RecyclerView.ViewHolder item);
    }

    /**
     * Calls {@code dispatchAnimationsFinished()} when {@code isRunning()} reports false.
     *
     * @return true if {@code dispatchAnimationsFinished()} was called, false otherwise.
     */
    public boolean tryRemoveItem() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
            return true;
        }
        return false;
    }

    /**
     * Called when the remove starting
     * @param item The RecyclerView.ViewHolder which removed.
     */
    protected void onRemoveStartingImpl(RecyclerView.ViewHolder item) {}

    /**
     * Called when the remove finished
     * @param item The RecyclerView.ViewHolder which removed.
     */
    protected void onRemoveFinishedImpl(RecyclerView.ViewHolder item) {}

    /**
     * Called when the add starting
     * @param item The RecyclerView.ViewHolder which added.
     */
    protected void onAddStarting(RecyclerView.ViewHolder item, boolean immediately) {}

    /**
     * Called when the add finished
     * @param item The RecyclerView.ViewHolder which added.
     */
    protected void onAddFinished(RecyclerView.ViewHolder item, boolean immediately) {}

    /**
     * Called when the move starting
     * @param item The RecyclerView.ViewHolder which moved.
     */
    protected void onMoveStartingImpl(RecyclerView.ViewHolder item) {}

    /**
     * Called when the move finished
     * @param item The RecyclerView.ViewHolder which moved.
     */
    protected void onMoveFinishedImpl(RecyclerView.ViewHolder item) {}

    /**
     * Called when the change starting
     * @param item The RecyclerView.ViewHolder which changed.
     */
    protected void onChangeStarting(RecyclerView.ViewHolder item) {}

    /**
     * Called when the change finished
     * @param item The RecyclerView.ViewHolder which changed.
     */
    protected void onChangeFinished(RecyclerView.ViewHolder item) {}

    /**
     * @return false by default.
     */
    public boolean isSwipeEnabled() {
        // The base answer is always false; a subclass that allows swiping must override this.
        return false;
    }
}
