/*
 * Gives data binding one mapper for the app by registering two with MergedDataBinderMapper: the
 * module's generated mapper and Layouts, which maps layout ids from R to binding constructors in a
 * SparseArray. Layouts answers only for layouts it lists, returning null for any other id, and
 * handles single-root layouts only.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.cylenex.autosync.R;

/**
 * The app's data-binding mapper (the data-binding compiler generates it): joins the module mapper
 * com.cylenex.autosync.DataBinderMapperImpl, plus the data-bound layouts that mapper does not list.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cylenex.autosync.DataBinderMapperImpl());
        addMapper(new Layouts());
    }

    interface Factory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    static final class Layouts extends DataBinderMapper {
        private static final SparseArray<Factory> BINDINGS = new SparseArray<>();

        static {
            // Only the account list layout is registered; its binding's (component, View)
            // constructor fits Factory.
            BINDINGS.put(R.layout.activity_account_list, app.compat.ActivityAccountListBinding::new);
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
