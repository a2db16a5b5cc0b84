/*
 * Binds a status layout of 25 views to the fields of SyncStatusBinding. The static table gives the
 * array slot for each view found by id. The constructor has mapBindings fill the array from the
 * root views and passes each slot, cast to its view type, to the superclass. A pending-bind bit is
 * set at construction, and executeBindings, which assigns no view values, only clears it.
 * Synchronizing on this keeps the flag reads and writes consistent across threads.
 */
package app.compat;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Binding for the sync status layout. No field is observed, so pending binds come only from
 * invalidateAll().
 */
public class SyncStatusViewBinding extends SyncStatusBinding {

    /**
     * Null because the layout includes no other bound layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 24 are reached by view id; slots 0 to 2 have no entry here and are found by tag
     * instead.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cylenex.autosync.R.id.N, 3);
        sViewsWithIds.put(com.cylenex.autosync.R.id.I2, 4);
        sViewsWithIds.put(com.cylenex.autosync.R.id.H2, 5);
        sViewsWithIds.put(com.cylenex.autosync.R.id.p0, 6);
        sViewsWithIds.put(com.cylenex.autosync.R.id.o0, 7);
        sViewsWithIds.put(com.cylenex.autosync.R.id.j0, 8);
        sViewsWithIds.put(com.cylenex.autosync.R.id.i0, 9);
        sViewsWithIds.put(com.cylenex.autosync.R.id.n1, 10);
        sViewsWithIds.put(com.cylenex.autosync.R.id.m1, 11);
        sViewsWithIds.put(com.cylenex.autosync.R.id.S1, 12);
        sViewsWithIds.put(com.cylenex.autosync.R.id.R1, 13);
        sViewsWithIds.put(com.cylenex.autosync.R.id.s, 14);
        sViewsWithIds.put(com.cylenex.autosync.R.id.R2, 15);
        sViewsWithIds.put(com.cylenex.autosync.R.id.P2, 16);
        sViewsWithIds.put(com.cylenex.autosync.R.id.Q2, 17);
        sViewsWithIds.put(com.cylenex.autosync.R.id.V2, 18);
        sViewsWithIds.put(com.cylenex.autosync.R.id.z, 19);
        sViewsWithIds.put(com.cylenex.autosync.R.id.B, 20);
        sViewsWithIds.put(com.cylenex.autosync.R.id.e0, 21);
        sViewsWithIds.put(com.cylenex.autosync.R.id.C, 22);
        sViewsWithIds.put(com.cylenex.autosync.R.id.A, 23);
        sViewsWithIds.put(com.cylenex.autosync.R.id.l, 24);
    }
    /**
     * Starts with every bit set; invalidateAll() narrows it to a single pending bind.
     */
    private long mDirtyFlags = -1L;

    public SyncStatusViewBinding(DataBindingComponent bindingComponent, View[] roots) {
        // 25 is the slot count, so the indices run from 0 to 24 as used below.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 25, sIncludes, sViewsWithIds));
    }
    private SyncStatusViewBinding(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Each cast must match the view's real type in the layout, or construction fails with
        // ClassCastException.
        super(bindingComponent, root[0], 0
            , (TextView) bindings[24]
            , (MaterialCardView) bindings[2]
            , (LinearLayout) bindings[14]
            , (TextView) bindings[19]
            , (TextView) bindings[23]
            , (TextView) bindings[20]
            , (MaterialCardView) bindings[1]
            , (TextView) bindings[22]
            , (Guideline) bindings[3]
            , (TextView) bindings[21]
            , (TextView) bindings[9]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[11]
            , (TextView) bindings[10]
            , (TextView) bindings[13]
            , (TextView) bindings[12]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (MaterialCardView) bindings[0]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[18]
            );
        // Clears the tags on these three views now that mapBindings has used them.
        this.batteryOptimizationBanner.setTag(null);
        this.statusCard.setTag(null);
        this.rootCard.setTag(null);
        // Tags the root views with this binding so it can be looked up from a view.
        setRootTag(root);
        // Runs last, after every field is assigned, so the first requested rebind sees a complete
        // binding.
        invalidateAll();
    }
    /**
     * Assigns no view values; a bind only resets the pending flag under the lock.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the pending bits after binding, so hasPendingBindings() then reports nothing to do.
            this.mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
            return this.mDirtyFlags != 0;
        }
    }
    /**
     * Marks a bind as pending before requestRebind() runs.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets a single bit, replacing the all-ones start value.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field exists, so no field change ever marks a bind as pending.
        return false;
    }
}
