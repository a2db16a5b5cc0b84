/*
 * Holds the views of the tabbed main screen as public final fields: the app bar, three floating
 * action buttons, the page pager, the coordinator root, the tab strip and the toolbar. Callers
 * reach them without lookups. A subclass calls the protected constructor with each view and passes
 * the component, root and local field count on to the data binding base class.
 */
package app.compat;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/** Binding of layout activity_main_tabs (main screen with tabs); see MainContentBinding. */
public abstract class TabsBinding extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final FloatingActionButton syncButton;
    public final FloatingActionButton stopSyncButton;
    public final FloatingActionButton addFolderPairButton;
    public final ViewPager2 fragmentPager;
    public final CoordinatorLayout tabsContent;
    public final TabLayout tabs;
    public final Toolbar toolbar;

    /**
     * Stores each view exactly as it is given; this constructor checks none of them for null.
     */
    protected TabsBinding(Object component, View root, int localFieldCount, AppBarLayout appBar,
            FloatingActionButton syncButton, FloatingActionButton stopSyncButton,
            FloatingActionButton addFolderPairButton, ViewPager2 fragmentPager, CoordinatorLayout tabsContent,
            TabLayout tabs, Toolbar toolbar) {
        super(component, root, localFieldCount);
        this.appBar = appBar;
        this.syncButton = syncButton;
        this.stopSyncButton = stopSyncButton;
        this.addFolderPairButton = addFolderPairButton;
        this.fragmentPager = fragmentPager;
        this.tabsContent = tabsContent;
        this.tabs = tabs;
        this.toolbar = toolbar;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every variable id, so this binding accepts no layout variables.
        return false;
    }
}
