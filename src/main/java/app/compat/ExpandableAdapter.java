/*
 * Base RecyclerView adapter that implements ExpandableCallbacks for group holders of type GVH and
 * child holders of type CVH. The plain RecyclerView entry points are final and inert: no items, no
 * stable ids, view type 0, an empty bind, and a throw on holder creation. Work goes through the
 * callbacks instead. The payload variants drop their payloads and forward to bindGroup, bindChild,
 * canExpandGroup and canExpandChild, and the expansion checks default to true.
 */
package app.compat;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ExpandableAdapter<
        GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ExpandableCallbacks<GVH, CVH> {

    @Override
    public final int getItemCount() {
        // Final, so subclasses cannot report items through this method.
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Throws on any call, so holders must come from a different path.
        throw new IllegalStateException("This method should not be called");
    }

    @Override
    public final long getItemId(int position) {
        return RecyclerView.NO_ID;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getGroupChildCount(int groupPosition) {
        return 0;
    }

    /**
     * Final and empty; binding happens through bindGroupWithPayloads and bindChildWithPayloads.
     */
    @Override
    public final void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindGroupWithPayloads(
            RecyclerView.ViewHolder viewHolder, int groupPosition, int flatPosition,
            int payloadType, List<Object> payloads) {
        // Payloads are ignored. The cast to GVH is unchecked, so a wrong holder class fails only
        // where the subclass's bindGroup receives it.
        bindGroup((GVH) viewHolder, groupPosition, flatPosition, payloadType);
    }

    @Override
    public boolean canExpandGroupWithPayload(int groupPosition,
                                             boolean isCurrentlyExpanded, Object payload) {
        // Ignores the payload and defers to canExpandGroup, so subclasses override the simpler
        // form.
        return canExpandGroup(groupPosition, isCurrentlyExpanded);
    }

    /**
     * By default every group may expand or collapse.
     */
    public boolean canExpandGroup(int groupPosition,
                                  boolean isCurrentlyExpanded) {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindChildWithPayloads(RecyclerView.ViewHolder viewHolder, int groupPosition,
                                      int childPosition, List<Object> payloads) {
        // Payloads are ignored here too, and the cast to CVH is unchecked.
        bindChild((CVH) viewHolder, groupPosition, childPosition);
    }

    @Override
    public boolean canExpandChildWithPayload(int groupPosition, boolean isCurrentlyExpanded,
                                             Object payload) {
        // Ignores the payload and passes groupPosition on to canExpandChild.
        return canExpandChild(groupPosition, isCurrentlyExpanded);
    }

    public boolean canExpandChild(int groupPosition, boolean isCurrentlyExpanded) {
        return true;
    }

    /**
     * No row can be swiped unless a subclass overrides this.
     */
    @Override
    public boolean isSwipeable(int flatPosition) {
        return false;
    }
}
