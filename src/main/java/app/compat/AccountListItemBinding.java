/*
 * Binds one account row to an AccountListActivity.AccountInfo. It pushes the account's name,
 * e-mail, storage, quota, status, icon and tint into twelve mapped views and routes the connect
 * button back to the account. Setters record what changed as bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the object lock and updates only
 * the views those bits cover. Bit 2 means the account changed and bit 4 means a full refresh; bits
 * 8 to 64 are set during a pass to record which branch a derived value took.
 */
package app.compat;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.cylenex.autosync.R;
import com.cylenex.autosync.settings.AccountListActivity;

public class AccountListItemBinding extends AccountListItemBindingBase implements ClickHandler.OnClickListener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Holds views that have an id but no bound expression: account_details lands in slot 11 of the
     * bindings array and reaches the base class as a plain reference.
     */
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mboundView0;
    private final View.OnClickListener mcallback2;
    /**
     * Starts with every bit set, but the constructor's invalidateAll immediately replaces it with
     * the full-refresh bit 4.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.account_details, 11);
    }

    public AccountListItemBinding(DataBindingComponent dataBindingComponent, View root) {
        // mapBindings walks the inflated root and fills a 12-slot array whose indices are the
        // positions the private constructor reads.
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private AccountListItemBinding(DataBindingComponent dataBindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type found at that slot, or construction fails with
        // ClassCastException.
        super(dataBindingComponent, root, 0, (TextView)bindings[3], (TextView)bindings[4], (ConstraintLayout)bindings[11], (Button)bindings[10], (TextView)bindings[9], (TextView)bindings[6], (ImageView)bindings[2], (TextView)bindings[5], (ImageButton)bindings[1], (TextView)bindings[7], (TextView)bindings[8]);
        // Clearing the tags removes the markers mapBindings matched views by, leaving the tags
        // free for other use.
        this.accountCloudStorage.setTag((Object)null);
        this.accountCloudStorageSize.setTag((Object)null);
        this.connectButton.setTag((Object)null);
        this.accountNotConnected.setTag((Object)null);
        this.accountDisplayName.setTag((Object)null);
        this.accountIcon.setTag((Object)null);
        this.mboundView0 = (ConstraintLayout)bindings[0];
        this.mboundView0.setTag((Object)null);
        this.accountEmailAddress.setTag((Object)null);
        this.accountOptions.setTag((Object)null);
        this.accountTypeLabel.setTag((Object)null);
        this.accountStatus.setTag((Object)null);
        this.setRootTag(root);
        this.mcallback2 = new ClickHandler(this, 1);
        // Forces the first executeBindings to set the click listener and options drawable, which
        // are bound only under bit 4.
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    public void setEnabled(Boolean enabled) {
        this.mEnabled = enabled;
    }

    @Override
    public void setAccount(AccountListActivity.AccountInfo account) {
        this.mAccount = account;
        // Setting bit 2 under the lock means a concurrent executeBindings either sees it now or
        // leaves it for the next pass.
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // The account is read at click time, so a row rebound to another account connects that
        // one; with a null account the click does nothing.
        AccountListActivity.AccountInfo accountInfo = this.mAccount;
        boolean hasAccount = accountInfo != null ? true : false;
        if (hasAccount) {
            accountInfo.connect(callbackArg_0);
        }

    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so bits set by setAccount after this point survive
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        AccountListActivity.AccountInfo accountInfo = this.mAccount;
        String displayName = null;
        String quotaText = null;
        long accountDirty = dirtyFlags & 6L;
        boolean hasQuota;
        boolean hasDisplayName;
        String statusText;
        String cloudStorageName;
        int iconResource;
        String typeLabel;
        String email;
        boolean hasTypeLabel;
        boolean hasEmail;
        boolean hasStatusText;
        boolean notConnected;
        int themeColor;
        if (accountDirty != 0L) {
            boolean connected;
            // With no account every text is null and every flag false, so the optional views hide
            // and, since connected is false, the connect button and not-connected label show.
            if (accountInfo != null) {
                cloudStorageName = accountInfo.getCloudStorageName();
                hasQuota = accountInfo.hasQuota();
                displayName = accountInfo.getDisplayName();
                iconResource = accountInfo.getIconResource();
                typeLabel = accountInfo.getTypeLabel();
                connected = accountInfo.isConnected();
                quotaText = accountInfo.getQuotaText();
                themeColor = accountInfo.getThemeColor();
                email = accountInfo.getEmail();
                statusText = accountInfo.getStatusText();
            } else {
                statusText = null;
                cloudStorageName = null;
                typeLabel = null;
                quotaText = null;
                email = null;
                hasQuota = false;
                iconResource = 0;
                connected = false;
                themeColor = 0;
            }

            // Bits 16 and 8 record which side of the quota choice applies; only bit 16 lets
            // quotaText count toward showQuota below.
            if (accountDirty != 0L) {
                if (hasQuota) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            hasDisplayName = displayName != null;
            hasTypeLabel = typeLabel != null;
            notConnected = !connected;
            hasEmail = email != null;
            hasStatusText = statusText != null;
            // Bit 64 is set only for a non-null display name and enables the comparison with the
            // e-mail below.
            if ((dirtyFlags & 6L) != 0L) {
                if (hasDisplayName) {
                    dirtyFlags |= 64L;
                } else {
                    dirtyFlags |= 32L;
                }
            }
        } else {
            email = null;
            cloudStorageName = null;
            typeLabel = null;
            statusText = null;
            hasQuota = false;
            hasDisplayName = false;
            iconResource = 0;
            notConnected = false;
            themeColor = 0;
            hasTypeLabel = false;
            hasEmail = false;
            hasStatusText = false;
        }

        // showQuota needs both hasQuota and a non-null quota text; hasQuota true with a null quota
        // text still hides the size view.
        boolean showQuota = (dirtyFlags & 16L) != 0L && quotaText != null;
        // the display name is only shown when it differs from the e-mail address
        boolean displayNameDiffers = (dirtyFlags & 64L) != 0L ? !(displayName != null ? displayName.equals(email) : false) : false;
        long bindDirty = dirtyFlags & 6L;
        boolean showDisplayName;
        if (bindDirty != 0L) {
            if (!hasQuota) {
                showQuota = false;
            }
            // Example: a display name that differs from the e-mail is shown, one equal to the
            // e-mail is hidden, and a null name is hidden because hasDisplayName is false.
            showDisplayName = hasDisplayName ? displayNameDiffers : false;
        } else {
            showDisplayName = false;
            showQuota = false;
        }

        // Every account-driven view is rewritten whenever bit 2 or bit 4 is set, not only the ones
        // whose values changed.
        if (bindDirty != 0L) {
            BindingAdapters.setTextIfChanged(this.accountCloudStorage, cloudStorageName);
            EditTextUtils.setVisible(this.accountCloudStorageSize, showQuota);
            BindingAdapters.setTextIfChanged(this.accountCloudStorageSize, quotaText);
            EditTextUtils.setVisible(this.connectButton, notConnected);
            EditTextUtils.setVisible(this.accountNotConnected, notConnected);
            EditTextUtils.setVisible(this.accountDisplayName, showDisplayName);
            BindingAdapters.setTextIfChanged(this.accountDisplayName, displayName);
            EditTextUtils.setTintedImage(this.accountIcon, iconResource, themeColor);
            EditTextUtils.setVisible(this.accountEmailAddress, hasEmail);
            BindingAdapters.setTextIfChanged(this.accountEmailAddress, email);
            EditTextUtils.setVisible(this.accountTypeLabel, hasTypeLabel);
            BindingAdapters.setTextIfChanged(this.accountTypeLabel, typeLabel);
            EditTextUtils.setVisible(this.accountStatus, hasStatusText);
            BindingAdapters.setTextIfChanged(this.accountStatus, statusText);
            // setImageTintList exists only from API 21, so on older builds the options button
            // stays untinted.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.accountOptions.setImageTintList(Converters.convertColorToColorStateList(themeColor));
            }
        }

        // The listener and the drawable do not depend on the account, so they are set only on a
        // full refresh and not on each setAccount.
        if ((dirtyFlags & 4L) != 0L) {
            this.connectButton.setOnClickListener(this.mcallback2);
            ImageButton button = this.accountOptions;
            ImageViewBindingAdapter.setImageDrawable(button, AppCompatResources.getDrawable(button.getContext(), R.drawable.ic_account_options));
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        // This replaces rather than ORs the bits and so drops bit 2, but bit 4 alone still passes
        // the mask 6 that guards every account-driven view.
        synchronized(this) {
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }
}
