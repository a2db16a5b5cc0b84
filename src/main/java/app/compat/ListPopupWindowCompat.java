/*
 * Wraps ListPopupWindow.createDragToOpenListener, which returns a touch listener for the anchor
 * that opens the popup on a drag.
 */
package app.compat;

import android.view.View;
import android.widget.ListPopupWindow;

import androidx.annotation.DoNotInline;

public final class ListPopupWindowCompat {
    @VersionGuard
    static class Api19Impl {
        @DoNotInline
        static View.OnTouchListener createDragToOpenListener(ListPopupWindow popupMenu, View anchor) {
            return popupMenu.createDragToOpenListener(anchor);
        }
    }
}
