/*
 * Base for a row binding holding a divider and an account name view, both fixed at construction,
 * plus the account-type model that subclasses set through setModel.
 */
package app.compat;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.settings.ConnectAccountActivity;

/** Base of {@link ConnectAccountBinding}: the row's views and its account-type model. */
public abstract class AbstractBinding extends ViewDataBinding {
    public final View divider;
    public final TextView accountName;
    protected ConnectAccountActivity.AccountItem model;

    protected AbstractBinding(Object bindingComponent, View root, int localFieldCount, View divider, TextView accountName) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.accountName = accountName;
    }

    public abstract void setModel(ConnectAccountActivity.AccountItem item);

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
