/*
 * Base binding for the main screen with bottom navigation. It passes the component, root and local
 * field count to ViewDataBinding and keeps the nine views given to its constructor in public final
 * fields. Being abstract, it is created only through a subclass, which supplies those views.
 */
package app.compat;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** Binding of layout activity_main_nav (main screen with bottom navigation); see MainActivityWithBottomNavBinding. */
public abstract class NavBinding extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final BottomNavigationView navigation;
    public final FloatingActionButton addFolderPairButton;
    public final FloatingActionButton stopSyncButton;
    public final FloatingActionButton syncButton;
    public final ViewPager2 fragmentPager;
    public final LinearLayout rootLayout;
    public final CoordinatorLayout tabsContent;
    public final Toolbar toolbar;

    /**
     * localFieldCount is the number of observable fields ViewDataBinding tracks for this binding.
     */
    protected NavBinding(Object component, View root, int localFieldCount, AppBarLayout appBar,
            BottomNavigationView navigation, FloatingActionButton addFolderPairButton,
            FloatingActionButton stopSyncButton, FloatingActionButton syncButton, ViewPager2 fragmentPager,
            LinearLayout rootLayout, CoordinatorLayout tabsContent, Toolbar toolbar) {
        // ViewDataBinding's constructor has to run first; since the fields are final, these
        // assignments are their only writes.
        super(component, root, localFieldCount);
        this.appBar = appBar;
        this.navigation = navigation;
        this.addFolderPairButton = addFolderPairButton;
        this.stopSyncButton = stopSyncButton;
        this.syncButton = syncButton;
        this.fragmentPager = fragmentPager;
        this.rootLayout = rootLayout;
        this.tabsContent = tabsContent;
        this.toolbar = toolbar;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the data-binding runtime that no layout variable matches
        // variableId, so any variable set on this binding is ignored.
        return false;
    }
}
