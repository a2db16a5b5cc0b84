/*
 * Abstract holder for one account row of the account list. It keeps eleven views handed in through
 * its constructor, plus fields for the account and enabled values whose setters, setAccount and
 * setEnabled, subclasses supply. It binds nothing itself and accepts no variable by id.
 */
package app.compat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.settings.AccountListActivity;

/** Base of {@link AccountListItemBinding}: the views of one account row and its bound values. */
public abstract class AccountListItemBindingBase extends ViewDataBinding {
    public final TextView accountCloudStorage;
    public final TextView accountCloudStorageSize;
    public final ConstraintLayout accountDetails;
    public final Button connectButton;
    public final TextView accountNotConnected;
    public final TextView accountDisplayName;
    public final ImageView accountIcon;
    public final TextView accountEmailAddress;
    public final ImageButton accountOptions;
    public final TextView accountStatus;
    public final TextView accountTypeLabel;
    protected AccountListActivity.AccountInfo mAccount;
    /**
     * A boxed Boolean, so it is null until a value is stored.
     */
    protected Boolean mEnabled;

    /**
     * Views are stored in parameter order, so a subclass must pass them in exactly this sequence;
     * localFieldCount goes unchanged to ViewDataBinding.
     */
    protected AccountListItemBindingBase(Object component, View root, int localFieldCount, TextView accountCloudStorage,
            TextView accountCloudStorageSize, ConstraintLayout accountDetails, Button connectButton, TextView accountNotConnected,
            TextView accountDisplayName, ImageView accountIcon, TextView accountEmailAddress, ImageButton accountOptions,
            TextView accountStatus, TextView accountTypeLabel) {
        super(component, root, localFieldCount);
        this.accountCloudStorage = accountCloudStorage;
        this.accountCloudStorageSize = accountCloudStorageSize;
        this.accountDetails = accountDetails;
        this.connectButton = connectButton;
        this.accountNotConnected = accountNotConnected;
        this.accountDisplayName = accountDisplayName;
        this.accountIcon = accountIcon;
        this.accountEmailAddress = accountEmailAddress;
        this.accountOptions = accountOptions;
        this.accountStatus = accountStatus;
        this.accountTypeLabel = accountTypeLabel;
    }

    public abstract void setAccount(AccountListActivity.AccountInfo account);

    public abstract void setEnabled(Boolean enabled);

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id, so setting a variable by id never takes effect here.
        return false;
    }
}
