/*
 * Data binding for a progress list item: it maps the inflated views, holds a
 * ProgressModel.ProgressItem and copies its title, subtitle and progress into the views when a
 * rebind runs. setItem and invalidateAll set bits in mDirtyFlags under the object lock and then
 * request a rebind. executeBindings later reads the flags, sets them to zero, and writes values
 * only if bit 0 or bit 1 was set. The title and the subtitle each go to two text views.
 */
package app.compat;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemProgressBinding extends ItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Maps the itemContainer id to slot 6 of the bindings array, which the private constructor
        // casts to LinearLayout.
        sViewsWithIds.put(com.cylenex.autosync.R.id.itemContainer, 6);
    }
    /**
     * Bit 0 marks a new item and bit 1 a full invalidation; executeBindings treats both alike
     * through the 0x3 mask.
     */
    private long mDirtyFlags = -1;
    /**
     * These views are not passed to the base class, so they are kept here for executeBindings to
     * fill.
     */
    private final TextView titleView;
    private final TextView subtitleView;

    public ItemProgressBinding(DataBindingComponent bindingComponent,
                               View root) {
        // Collects the root's views into a seven-slot array that the private constructor unpacks
        // by index.
        this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds)
        );
    }

    @Override
    public void setItem(ProgressModel.ProgressItem item) {
        // The item is stored before the flag is set, so any rebind that follows reads the new
        // item.
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    private ItemProgressBinding(DataBindingComponent bindingComponent,
                                View root,
                                Object[] bindings) {
        super(
                bindingComponent,
                root,
                0,
                (LinearLayout) bindings[6],
                (TextView) bindings[5],
                (ProgressBar) bindings[3],
                (TextView) bindings[4],
                (ConstraintLayout) bindings[0]
        );

        // Save cached references
        titleView = (TextView) bindings[1];
        // The tags were only needed by mapBindings to find the views; clearing them leaves the tag
        // slot free.
        titleView.setTag(null);

        subtitleView = (TextView) bindings[2];
        subtitleView.setTag(null);

        // Clear the tags of the bound views
        subtitleLabel.setTag(null);
        progressBar.setTag(null);
        titleLabel.setTag(null);
        rootLayout.setTag(null);

        // Attach data binding to root layout
        setRootTag(root);

        // The field initialiser's -1 is replaced here by the full-invalidation bit, and a rebind
        // is requested so the views get filled.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // The flags are read and cleared together under the lock. A setItem that arrives
            // during a pass therefore sets a new bit and causes another pass instead of being
            // lost.
            dirty = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // The item is read once into a local, so every value comes from the same item even if
        // setItem runs during the pass.
        ProgressModel.ProgressItem item = this.item;
        String titleString = null;
        String subtitleString = null;
        int progressValue = 0;

        // With a null item the values stay null and 0. For example, dirty 0x2 after invalidateAll
        // with no item sets empty text and progress 0.
        if ((dirty & 0x3L) != 0 && item != null) {
            titleString = item.getTitle();
            progressValue = item.getProgress();
            subtitleString = item.getSubtitle();
        }

        // This is the same mask as above, so the views are also reset when the item is null.
        if ((dirty & 0x3L) != 0) {
            BindingAdapters.setTextIfChanged(titleView, titleString);
            BindingAdapters.setTextIfChanged(subtitleView, subtitleString);
            BindingAdapters.setTextIfChanged(subtitleLabel, subtitleString);
            progressBar.setProgress(progressValue);
            BindingAdapters.setTextIfChanged(titleLabel, titleString);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false; // no bindable fields
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The bits are assigned, not ORed, so a pending bit 0 is replaced; this is harmless
            // because bit 1 causes the same updates.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
