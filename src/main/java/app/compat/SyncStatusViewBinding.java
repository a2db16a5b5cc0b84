package app.compat;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Binding for the sync status layout. B never reports a change, so pending binds come only from
 * v().
 */
public class SyncStatusViewBinding extends SyncStatusViewBindingBase {

    private static final ViewDataBinding.i sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.N, 3);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.I2, 4);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.H2, 5);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.p0, 6);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.o0, 7);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.j0, 8);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.i0, 9);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.n1, 10);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.m1, 11);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.S1, 12);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.R1, 13);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.s, 14);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.R2, 15);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.P2, 16);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.Q2, 17);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.V2, 18);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.z, 19);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.B, 20);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.e0, 21);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.C, 22);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.A, 23);
        sViewsWithIds.put(com.cylenex.autosync.R.ResId.l, 24);
    }
    /**
     * Starts with every bit set; v() narrows it to a single pending bind.
     */
    private long mDirtyFlags = -1L;

    public SyncStatusViewBinding(BindingComponent bindingComponent, View[] roots) {
        // 25 slots, indexes 0 to 24, matching the casts in the next constructor.
        this(bindingComponent, roots, A(bindingComponent, roots, 25, sIncludes, sViewsWithIds));
    }
    private SyncStatusViewBinding(BindingComponent bindingComponent, View[] root, Object[] bindings) {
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
        // The card tags are cleared once the cards are bound.
        this.secondCard.setTag(null);
        this.firstCard.setTag(null);
        this.rootCard.setTag(null);
        H(root);
        v();
    }
    @Override
    protected void i() {
        synchronized(this) {
            // Clears the pending bits after binding, so t() then reports nothing to do.
            this.mDirtyFlags = 0;
        }
    }
    @Override
    public boolean t() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }
    /**
     * Marks a bind as pending before F() runs.
     */
    @Override
    public void v() {
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        F();
    }
    /**
     * There are no observable fields, so no change is ever handled.
     */
    @Override
    protected boolean B(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
