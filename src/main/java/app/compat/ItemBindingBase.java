/*
 * Base binding for one transfer row. It keeps the row's views as public final fields and leaves
 * storing the bound item to a subclass. setVariable accepts null or a ProgressItem, hands it to
 * setItem and returns true. A value of any other type is refused with false.
 */
package app.compat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/** Binding of layout transfer_view (one transfer row); see ItemProgressBinding. */
public abstract class ItemBindingBase extends ViewDataBinding {
    public final LinearLayout itemContainer;
    public final TextView subtitleLabel;
    public final ProgressBar progressBar;
    public final TextView titleLabel;
    public final ConstraintLayout rootLayout;
    /**
     * Declared here but assigned only by a subclass's setItem, which is abstract in this class.
     */
    protected ProgressModel.ProgressItem item;

    protected ItemBindingBase(Object component, View root, int localFieldCount, LinearLayout itemContainer,
            TextView subtitleLabel, ProgressBar progressBar, TextView titleLabel, ConstraintLayout rootLayout) {
        super(component, root, localFieldCount);
        this.itemContainer = itemContainer;
        this.subtitleLabel = subtitleLabel;
        this.progressBar = progressBar;
        this.titleLabel = titleLabel;
        this.rootLayout = rootLayout;
    }

    public abstract void setItem(ProgressModel.ProgressItem item);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Null passes this check, so setItem must accept a null item.
        if (variable != null && !(variable instanceof ProgressModel.ProgressItem)) return false;
        setItem((ProgressModel.ProgressItem) variable);
        return true;
    }
}
