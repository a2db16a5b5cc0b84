package app.compat;

import android.widget.FrameLayout;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

class ToolbarMenuRunnable implements Runnable {
    MenuBadge helperState;
    Toolbar toolbar;
    FrameLayout container;
    int menuItemId;

    @Override
    public void run() {
        // Does nothing when no item view matches menuItemId. Resources are refreshed before the
        // badge is attached and bound.
        ActionMenuItemView menuItemView = ToolbarViews.findActionMenuItemView(toolbar, menuItemId);
        if (menuItemView != null) {
            BadgeAttacher.updateForResources(helperState, toolbar.getResources());
            BadgeAttacher.attach(helperState, menuItemView, container);
            BadgeAttacher.bindToView(helperState, menuItemView);
        }
    }
}
