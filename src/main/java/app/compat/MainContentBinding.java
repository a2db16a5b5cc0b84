/*
 * Data binding for the main tabbed screen. It finds the app bar, toolbar, tab layout, view pager
 * and three floating action buttons and hands them to the TabsBinding base. No data values are
 * bound, so executeBindings only clears the dirty flag. hasPendingBindings reports whether
 * invalidateAll has run since the last pass.
 */
package app.compat;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class MainContentBinding extends TabsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id maps to slot 0; the constructor reads the root CoordinatorLayout from that slot.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Maps view ids to their index in the bindings array
        sViewsWithIds.put(com.cylenex.autosync.R.id.appBar, 1);
        sViewsWithIds.put(com.cylenex.autosync.R.id.toolbar, 2);
        sViewsWithIds.put(com.cylenex.autosync.R.id.tabLayout, 3);
        sViewsWithIds.put(com.cylenex.autosync.R.id.viewPager, 4);
        sViewsWithIds.put(com.cylenex.autosync.R.id.fabTertiary, 5);
        sViewsWithIds.put(com.cylenex.autosync.R.id.fabSecondary, 6);
        sViewsWithIds.put(com.cylenex.autosync.R.id.fabPrimary, 7);
    }

    /**
     * The -1 set by the field initialiser is replaced by 0x1 when the constructor calls
     * invalidateAll.
     */
    private long mDirtyFlags = -1;

    public MainContentBinding(DataBindingComponent bindingComponent, View root) {
        // The array has eight slots: index 0 plus the seven ids mapped above.
        this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds)
        );
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change, since this binding observes no fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole pass; after it, hasPendingBindings returns false
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    private MainContentBinding(DataBindingComponent bindingComponent,
                               View root,
                               Object[] bindings) {
        // The argument order differs from the slot order. The base receives the buttons from slots
        // 7, 6 and 5, that is, primary, secondary and then tertiary.
        super(
                bindingComponent,
                root,
                0,
                (AppBarLayout) bindings[1],
                (FloatingActionButton) bindings[7],
                (FloatingActionButton) bindings[6],
                (FloatingActionButton) bindings[5],
                (ViewPager2) bindings[4],
                (CoordinatorLayout) bindings[0],
                (TabLayout) bindings[3],
                (Toolbar) bindings[2]
        );

        // Clear the root layout's tag
        tabsContent.setTag(null);

        // Attach to root
        setRootTag(root);

        // Mark all bindings dirty
        invalidateAll();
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
            // A single bit is enough, since this binding has no other dirty state to track.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
}
