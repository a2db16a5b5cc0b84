/*
 * Data-binding type for the detail_item layout: it exposes the layout's root ConstraintLayout and
 * four TextViews as final fields, and its static inflate methods obtain an instance through
 * ViewDataBinding's inflateInternal.
 */
package app.compat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DetailBinding extends ViewDataBinding {

    public final ConstraintLayout root;

    public final TextView titleView;

    public final TextView subtitleView;

    public final TextView valueView;

    public final TextView footerView;

    /**
     * The first three arguments go to ViewDataBinding; the view fields are set once here and are
     * final.
     */
    protected DetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                ConstraintLayout root, TextView titleView, TextView subtitleView, TextView valueView, TextView footerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.footerView = footerView;
    }

    /**
     * Uses DataBindingUtil's default binding component.
     */
    public static DetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates detail_item under root, attaching it only when attachToRoot is true, and casts
        // the returned binding to this type.
        return (DetailBinding) inflateInternal(inflater, com.cylenex.autosync.R.layout.detail_item, root, attachToRoot, component);
    }
}
