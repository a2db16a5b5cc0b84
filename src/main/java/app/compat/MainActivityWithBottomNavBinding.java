/*
 * Data-binding type for a layout with an app bar, a toolbar, a view pager, three floating action
 * buttons and bottom navigation; it maps those views by id and passes them to NavBinding's
 * constructor. It declares no bound variables, so invalidateAll only marks it dirty and requests a
 * rebind, and executeBindings only clears the flag. dirtyFlags is shared state, read and written
 * only while synchronized on this.
 */
package app.compat;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class MainActivityWithBottomNavBinding extends NavBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; slot 0 is left for the root view,
        // cast to LinearLayout below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cylenex.autosync.R.id.coordinator_layout, 1);
        sViewsWithIds.put(com.cylenex.autosync.R.id.app_bar_layout, 2);
        sViewsWithIds.put(com.cylenex.autosync.R.id.toolbar, 3);
        sViewsWithIds.put(com.cylenex.autosync.R.id.view_pager, 4);
        sViewsWithIds.put(com.cylenex.autosync.R.id.fab1, 5);
        sViewsWithIds.put(com.cylenex.autosync.R.id.fab2, 6);
        sViewsWithIds.put(com.cylenex.autosync.R.id.fab3, 7);
        sViewsWithIds.put(com.cylenex.autosync.R.id.bottom_navigation, 8);
    }

    /**
     * Starts with every bit set; invalidateAll() in the constructor narrows it to 1.
     */
    private long dirtyFlags = -1L;

    public MainActivityWithBottomNavBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills nine slots, the root plus the eight mapped ids, with no included
        // layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private MainActivityWithBottomNavBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields; views are passed in the order NavBinding's constructor
        // takes them, not by slot number.
        super(bindingComponent, root, 0
                , (com.google.android.material.appbar.AppBarLayout) bindings[2]
                , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[8]
                , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[7]
                , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
                , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[5]
                , (androidx.viewpager2.widget.ViewPager2) bindings[4]
                , (LinearLayout) bindings[0]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1]
                , (androidx.appcompat.widget.Toolbar) bindings[3]
        );
        // Clears the root layout's tag before setRootTag stores this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Locks this, as invalidateAll() and executeBindings() do, so the flag reads consistently across threads.
        synchronized (this) {
            // True from construction until executeBindings runs.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0 is used, since there are no variables to track separately.
            dirtyFlags = 0x1L;
        }
        // Runs after the synchronized block has been left.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // No observable fields are registered, so no field change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound to views; clearing the flags is the whole binding pass.
            this.dirtyFlags = 0;
        }
    }
}
