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
    public final void L(RecyclerView.ViewHolder holder) {
        onRemoveStarting(holder);
        if (listener != null) {
            listener.onRemoveStarted(holder);
        }
    }

    /**
     * Finish callbacks reach only the subclass hook; the listener has no method for them.
     */
    @Override
    public final void M(RecyclerView.ViewHolder holder) {
        onRemoveFinished(holder);
    }

    @Override
    public final void N(RecyclerView.ViewHolder holder, boolean fromMove) {
        onAddStarting(holder, fromMove);
        if (listener != null) {
            listener.onAddStarted(holder);
        }
    }

    /**
     * fromMove is forwarded unchanged as the hook's second argument.
     */
    @Override
    public final void O(RecyclerView.ViewHolder holder, boolean fromMove) {
        onAddFinished(holder, fromMove);
    }

    /**
     * Same order as the other starts: hook first, then the optional listener.
     */
    @Override
    public final void P(RecyclerView.ViewHolder holder) {
        onMoveStarting(holder);
        if (listener != null) {
            listener.onMoveStarted(holder);
        }
    }

    @Override
    public final void Q(RecyclerView.ViewHolder holder) {
        onMoveFinished(holder);
    }

    /**
     * Change starts follow the same hook-then-listener order as add, move and remove.
     */
    @Override
    public final void R(RecyclerView.ViewHolder holder) {
        onChangeStarting(holder);
        if (listener != null) {
            listener.onChangeStarted(holder);
        }
    }

    @Override
    public final void S(RecyclerView.ViewHolder holder) {
        onChangeFinished(holder);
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
     * Calls {@code i()} when {@code p()} reports false.
     *
     * @return true if {@code i()} was called, false otherwise.
     */
    public boolean tryRemoveItem() {
        if (!p()) {
            i();
            return true;
        }
        return false;
    }

    /**
     * Called when the remove starting
     * @param item The RecyclerView.ViewHolder which removed.
     */
    protected void onRemoveStarting(RecyclerView.ViewHolder item) {}

    /**
     * Called when the remove finished
     * @param item The RecyclerView.ViewHolder which removed.
     */
    protected void onRemoveFinished(RecyclerView.ViewHolder item) {}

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
    protected void onMoveStarting(RecyclerView.ViewHolder item) {}

    /**
     * Called when the move finished
     * @param item The RecyclerView.ViewHolder which moved.
     */
    protected void onMoveFinished(RecyclerView.ViewHolder item) {}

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
