package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.cylenex.autosync.R;

/**
 * The app's data-binding mapper (the data-binding compiler generates it): layout id -> binding
 * class of each data-bound layout, whose root carries the tag "layout/<name>_0". The first commit's
 * module mapper com.cylenex.autosync.DataBinderMapperImpl names other layouts and bindings than the
 * screens use, so the screens' pairs are listed here.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new Layouts());
    }

    interface Factory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    static final class Layouts extends DataBinderMapper {
        private static final SparseArray<Factory> BINDINGS = new SparseArray<>();

        static {
            BINDINGS.put(R.layout.activity_main_nav, app.compat.MainActivityWithBottomNavBinding::new);
            BINDINGS.put(R.layout.activity_main_tabs, app.compat.MainContentBinding::new);
            BINDINGS.put(R.layout.sync_status_view, (component, root) -> new app.compat.SyncStatusViewBinding(component, new View[]{root}));
            BINDINGS.put(R.layout.transfer_view, app.compat.ItemProgressBinding::new);
            BINDINGS.put(R.layout.folder_pairs, app.compat.FolderPairsBindingImpl::new);
            BINDINGS.put(R.layout.folder_pair_edit, app.compat.FolderPairEditBinding::new);
            BINDINGS.put(R.layout.account_item, app.compat.AccountItemBinding::new);
            BINDINGS.put(R.layout.mega_login, app.compat.MegaLoginBinding::new);
            BINDINGS.put(R.layout.item_connect_account, app.compat.ConnectAccountBinding::new);
            BINDINGS.put(R.layout.activity_account_edit, app.compat.ActivityAccountEditBinding::new);
            BINDINGS.put(R.layout.account_info_item, app.compat.AccountInfoItemBinding::new);
            BINDINGS.put(R.layout.detail_item, app.compat.DetailBindingImpl::new);
            BINDINGS.put(R.layout.mega_setup, app.compat.MegaSetupBinding::new);
            BINDINGS.put(R.layout.activity_connect_account, app.compat.ActivityConnectAccountBinding::new);
            BINDINGS.put(R.layout.activity_account_list, app.compat.ActivityAccountListBinding::new);
            BINDINGS.put(R.layout.activity_app_lock, app.compat.ActivityAppLockBinding::new);
            BINDINGS.put(R.layout.activity_contact_support, app.compat.ActivityContactSupportBinding::new);
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            Factory binding = BINDINGS.get(layoutId);
            return binding == null ? null : binding.create(component, view);
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
        }

        @Override
        public int getLayoutId(String tag) {
            return 0;
        }

        @Override
        public String convertBrIdToString(int localId) {
            return null;
        }
    }
}
