/*
 * Holds two single-method callback interfaces, one for a view attaching to a window and one for it
 * detaching, restricted to the library group.
 */
package app.compat;

import android.annotation.TargetApi;
import android.view.View;

import androidx.annotation.RestrictTo;

@CompatMarker
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ViewAttachListeners {
    @TargetApi(12)
    public interface OnViewAttachedListener {
        void onViewAttachedToWindow(View v);
    }

    @TargetApi(12)
    public interface OnViewDetachedListener {
        void onViewDetachedFromWindow(View v);
    }
}
