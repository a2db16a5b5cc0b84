/*
 * Extends Checkable with a view id and a separate listener slot for checked-state changes. The
 * recursive bound on T ties each implementation to its own type.
 */
package app.compat;

import android.widget.Checkable;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface InternalCheckable<T extends InternalCheckable<T>> extends Checkable {
    public interface OnCheckedChangeListener<C> {
        void onCheckedChanged(Object source, boolean checked);
    }

    int getId();

    void setInternalOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener);
}
