/*
 * Declares what an adapter must supply to show groups and their children in a RecyclerView. This
 * covers counts, ids and view types per group and per child, holder creation for each kind, and
 * bind calls with and without a payload list. It also covers whether a group or child change
 * should animate. GVH and CVH let group rows and child rows use separate ViewHolder types.
 */
package app.compat;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ExpandableAdapter2<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> {
    void onBindChildViewHolder(CVH cvh, int i, int i2, int i3, List<Object> list);

    boolean isGroupExpanded(int i);

    boolean onBindChildViewHolder(CVH cvh, int i, int i2, int i3, boolean z);

    void onBindChildViewHolder(CVH cvh, int i, int i2, int i3);

    void onBindGroupViewHolder(GVH gvh, int i, int i2);

    void onBindGroupViewHolder(GVH gvh, int i, int i2, List<Object> list);

    boolean shouldAnimateChild(int i, boolean z, @Nullable Object obj);

    boolean shouldAnimateGroup(int i, boolean z, @Nullable Object obj);

    CVH onCreateChildViewHolder(ViewGroup parent, int childType);

    GVH onCreateGroupViewHolder(ViewGroup parent, int groupType);

    int getGroupCount();

    long getGroupId(int i);

    int getGroupType(int i);

    int getChildCount(int i);

    long getChildId(int i, int i2);

    int getChildType(int i, int i2);
}
