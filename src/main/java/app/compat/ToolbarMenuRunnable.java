package app.compat;

import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

class ToolbarMenuRunnable implements Runnable {
    BadgeDrawable helperState;
    Toolbar toolbar;
    FrameLayout container;
    int menuItemId;

    @Override
    public void run() {
        // Does nothing when no item view matches menuItemId. BadgeUtils applies the toolbar offsets
        // before the badge is attached and bound.
        BadgeUtils.attachBadgeDrawable(helperState, toolbar, menuItemId, container);
    }
}
