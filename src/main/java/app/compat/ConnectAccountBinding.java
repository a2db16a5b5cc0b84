/*
 * Data binding for a row that shows one account item: a root LinearLayout, an account-name
 * TextView and a divider view. setModel and invalidateAll set bits in dirtyFlags under the
 * instance lock and request a rebind. executeBindings then takes the flags, resets them to zero
 * and, if either low bit was set, writes the item's name, title resource and icon resource into
 * the TextView.
 */
package app.compat;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cylenex.autosync.settings.ConnectAccountActivity;

public class ConnectAccountBinding extends AbstractBinding {

    /**
     * No included layouts; only the divider id is mapped, to slot 2.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cylenex.autosync.R.id.divider, 2);
    }
    private final LinearLayout rootLayout;

    /**
     * Starts with every bit set, so the first executeBindings treats everything as dirty.
     */
    private long dirtyFlags = -1L;

    public ConnectAccountBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills 3 slots: the root layout at 0, the TextView at 1 and the divider at 2,
        // matching the casts below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ConnectAccountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.accountName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Sets bit 0 under the lock, notifies with property id 8, then schedules a rebind.
     */
    @Override public void setModel(ConnectAccountActivity.AccountItem item) {
        this.model = item;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the flags in one locked step means a setModel during binding sets
            // fresh bits for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ConnectAccountActivity.AccountItem item = model;
        // Mask 0x3 covers bit 0 from setModel and bit 1 from invalidateAll.
        long itemDirty = dirtyFlags & 0x3L;
        String name;
        int titleRes;
        int iconRes;
        // The getters run only for a dirty, non-null item; otherwise the name is null and both
        // resources are 0.
        if (itemDirty != 0L && item != null) {
            name = item.getName();
            titleRes = item.getTitleRes();
            iconRes = item.getIconRes();
        } else {
            titleRes = 0;
            name = null;
            iconRes = 0;
        }
        // Views are written whenever the flags are dirty, even for a null item, so clearing the
        // model blanks the row.
        if (itemDirty != 0L) {
            TextViewBindingAdapter.setText(this.accountName, name);
            BindingAdapters.applyResources(this.accountName, titleRes, iconRes);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 0x2 rather than OR-ing it in; bit 0x2 alone still passes the
            // 0x3 mask.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
