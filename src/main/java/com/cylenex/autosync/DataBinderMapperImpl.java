/*
 * Maps Android layout resource ids and view tags to the binding classes that wrap inflated
 * layouts, for the data-binding runtime that calls this mapper. Each supported layout is
 * registered twice: its R.layout id goes into a sparse table that translates it to a small local
 * constant, and its tag string "layout/<name>_0" goes into a tag-to-id map. getDataBinder looks up
 * the local constant, checks the root view's tag against the expected string and constructs the
 * matching binding. getLayoutId runs the other way, from tag to resource id, and property ids are
 * turned back into names through a fixed table.
 */
package com.cylenex.autosync;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.compat.ActivityConnectAccountBinding;
import app.compat.ConnectAccountBinding;
import app.compat.FolderPairsBindingImpl;
import app.compat.FolderPairHeaderBinding;
import app.compat.ActivityAppLockBinding;
import app.compat.FolderPairItemBinding;
import app.compat.MegaLoginBinding;
import app.compat.AccountListItemBinding;
import app.compat.ActivityAccountEditBinding;
import app.compat.SyncStatusViewBinding;
import app.compat.MainActivityWithBottomNavBinding;
import app.compat.AccountInfoItemBinding;
import app.compat.DetailBindingImpl;
import app.compat.ActivityContactSupportBinding;
import app.compat.MainContentBinding;
import app.compat.ItemProgressBinding;
import app.compat.FolderPairEditBinding;
import app.compat.FolderPairFooterBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import app.compat.AccountItemBinding;
import app.compat.DirChooserBinding;
import app.compat.MegaSetupBinding;

/**
 * For layout ids and tags not registered here, the layout lookups return null or 0 rather than
 * throwing; only a registered layout whose view has a missing or wrong tag throws.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local layout constants start at 1 because SparseIntArray.get returns 0 for an absent key, so
     * 0 must stay free to mean an unregistered layout; the values only need to be distinct and
     * positive.
     */
    private static final int LAYOUT_ACCOUNTEDITACTIVITY = 1;

    private static final int LAYOUT_ACCOUNTINFOITEM = 2;

    private static final int LAYOUT_ACCOUNTINFOVIEW = 3;

    private static final int LAYOUT_ACCOUNTLISTFOOTER = 4;

    private static final int LAYOUT_ACCOUNTLISTITEM = 5;

    private static final int LAYOUT_ACCOUNTLOGINACTIVITY = 6;

    private static final int LAYOUT_ADCARDVIEW = 7;

    private static final int LAYOUT_APPLOCKACTIVITY = 8;

    private static final int LAYOUT_CONNECTACCOUNTACTIVITY = 9;

    private static final int LAYOUT_CONNECTACCOUNTITEM = 10;

    private static final int LAYOUT_CONTACTSUPPORTACTIVITY = 11;

    private static final int LAYOUT_DIRCHOOSER = 12;

    private static final int LAYOUT_DIRCHOOSERACCOUNTITEM = 13;

    private static final int LAYOUT_DIRCHOOSERITEM = 14;

    private static final int LAYOUT_DIRCHOOSERSTORAGEITEM = 15;

    private static final int LAYOUT_FOLDERPAIREDITACTIVITY = 16;

    private static final int LAYOUT_FOLDERPAIRSFOOTER = 17;

    private static final int LAYOUT_FOLDERPAIRSFRAGMENT = 18;

    private static final int LAYOUT_FOLDERPAIRSHEADER = 19;

    private static final int LAYOUT_FOLDERPAIRSITEM = 20;

    private static final int LAYOUT_MAINACTIVITYWITHBOTTOMNAV = 21;

    private static final int LAYOUT_MAINACTIVITYWITHTABS = 22;

    private static final int LAYOUT_MEGALOGINACTIVITY = 23;

    private static final int LAYOUT_NATIVEADCARDVIEW = 24;

    private static final int LAYOUT_RECENTCHANGESVIEW = 25;

    private static final int LAYOUT_SDCARDACCESSACTIVITY = 26;

    private static final int LAYOUT_SETUPACCOUNTCONNECTEDFRAGMENT = 27;

    private static final int LAYOUT_SETUPCONNECTACCOUNTFRAGMENT = 28;

    private static final int LAYOUT_SETUPFOLDERPAIRFRAGMENT = 29;

    private static final int LAYOUT_SETUPTESTFOLDERPAIRFRAGMENT = 30;

    private static final int LAYOUT_STATUSFRAGMENT = 31;

    private static final int LAYOUT_SYNCEVENTITEM = 32;

    private static final int LAYOUT_SYNCSTATUSVIEW = 33;

    private static final int LAYOUT_TRANSFERVIEW = 34;

    private static final int LAYOUT_UPGRADEFRAGMENT = 35;

    private static final int LAYOUT_UPGRADEFRAGMENTFOOTER = 36;

    private static final int LAYOUT_UPGRADEFRAGMENTHEADER = 37;

    private static final int LAYOUT_UPGRADEFRAGMENTITEM = 38;

    /**
     * Translates arbitrary R.layout resource ids into the small local constants used by the switch
     * statements; the 38 passed here is an initial capacity, not a limit.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(38);

    static {
        // Every layout put here needs a matching case in getDataBinder and a tag entry in
        // LayoutTagMap, otherwise its tag check and tag lookup disagree; some layouts register
        // under constants named differently from the file, e.g. account_item under
        // LAYOUT_DIRCHOOSERACCOUNTITEM and detail_item under LAYOUT_SYNCEVENTITEM.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.activity_account_edit, LAYOUT_ACCOUNTEDITACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.account_info_item, LAYOUT_ACCOUNTINFOITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.account_list_item, LAYOUT_ACCOUNTLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.activity_app_lock, LAYOUT_APPLOCKACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.activity_connect_account, LAYOUT_CONNECTACCOUNTACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.item_connect_account, LAYOUT_CONNECTACCOUNTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.activity_contact_support, LAYOUT_CONTACTSUPPORTACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.dir_chooser, LAYOUT_DIRCHOOSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.account_item, LAYOUT_DIRCHOOSERACCOUNTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.folder_pair_edit, LAYOUT_FOLDERPAIREDITACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.folder_pair_footer, LAYOUT_FOLDERPAIRSFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.folder_pairs, LAYOUT_FOLDERPAIRSFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.folder_pair_header, LAYOUT_FOLDERPAIRSHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.folder_pair_item, LAYOUT_FOLDERPAIRSITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.activity_main_nav, LAYOUT_MAINACTIVITYWITHBOTTOMNAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.activity_main_tabs, LAYOUT_MAINACTIVITYWITHTABS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.mega_login, LAYOUT_MEGALOGINACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.mega_setup, LAYOUT_SETUPCONNECTACCOUNTFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.detail_item, LAYOUT_SYNCEVENTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.sync_status_view, LAYOUT_SYNCSTATUSVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.layout.transfer_view, LAYOUT_TRANSFERVIEW);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Returns a one-element list holding the base-adapters mapper from the data-binding
        // library, which the data-binding runtime combines with this mapper.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id missing from the table comes back as 0, which skips the whole block and ends
        // in the null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The root view's tag names the layout the view was inflated from; a null tag throws
            // here, unlike an unknown layout id, which just returns null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag, the layout name written as "layout/<name>_0";
            // e.g. activity_app_lock maps to LAYOUT_APPLOCKACTIVITY (8), whose case needs the tag
            // "layout/activity_app_lock_0" and otherwise throws with the received tag in the
            // message.
            switch(localizedLayoutId) {
                case  LAYOUT_ACCOUNTEDITACTIVITY: {
                    if ("layout/activity_account_edit_0".equals(tag)) {
                        return new ActivityAccountEditBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_account_edit is invalid. Received: " + tag);
                }
                case  LAYOUT_ACCOUNTINFOITEM: {
                    if ("layout/account_info_item_0".equals(tag)) {
                        return new AccountInfoItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_info_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ACCOUNTLISTITEM: {
                    if ("layout/account_list_item_0".equals(tag)) {
                        return new AccountListItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_APPLOCKACTIVITY: {
                    if ("layout/activity_app_lock_0".equals(tag)) {
                        return new ActivityAppLockBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_app_lock is invalid. Received: " + tag);
                }
                case  LAYOUT_CONNECTACCOUNTACTIVITY: {
                    if ("layout/activity_connect_account_0".equals(tag)) {
                        return new ActivityConnectAccountBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_connect_account is invalid. Received: " + tag);
                }
                case  LAYOUT_CONNECTACCOUNTITEM: {
                    if ("layout/item_connect_account_0".equals(tag)) {
                        // item_connect_account is bound through ConnectAccountBinding, whose name
                        // drops the item prefix.
                        return new ConnectAccountBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_connect_account is invalid. Received: " + tag);
                }
                case  LAYOUT_CONTACTSUPPORTACTIVITY: {
                    if ("layout/activity_contact_support_0".equals(tag)) {
                        return new ActivityContactSupportBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_contact_support is invalid. Received: " + tag);
                }
                case  LAYOUT_DIRCHOOSER: {
                    if ("layout/dir_chooser_0".equals(tag)) {
                        // Unlike most cases, this binding is built from the view alone, without
                        // the DataBindingComponent; the folder pair footer, header and item
                        // bindings below are built the same way.
                        return new DirChooserBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser is invalid. Received: " + tag);
                }
                case  LAYOUT_DIRCHOOSERACCOUNTITEM: {
                    if ("layout/account_item_0".equals(tag)) {
                        return new AccountItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIREDITACTIVITY: {
                    if ("layout/folder_pair_edit_0".equals(tag)) {
                        return new FolderPairEditBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pair_edit is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSFOOTER: {
                    if ("layout/folder_pair_footer_0".equals(tag)) {
                        return new FolderPairFooterBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pair_footer is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSFRAGMENT: {
                    if ("layout/folder_pairs_0".equals(tag)) {
                        return new FolderPairsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pairs is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSHEADER: {
                    if ("layout/folder_pair_header_0".equals(tag)) {
                        return new FolderPairHeaderBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pair_header is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSITEM: {
                    if ("layout/folder_pair_item_0".equals(tag)) {
                        return new FolderPairItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pair_item is invalid. Received: " + tag);
                }
                case  LAYOUT_MAINACTIVITYWITHBOTTOMNAV: {
                    if ("layout/activity_main_nav_0".equals(tag)) {
                        return new MainActivityWithBottomNavBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main_nav is invalid. Received: " + tag);
                }
                case  LAYOUT_MAINACTIVITYWITHTABS: {
                    if ("layout/activity_main_tabs_0".equals(tag)) {
                        // The activity_main_tabs layout is bound through MainContentBinding,
                        // a class name that differs from the layout name.
                        return new MainContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main_tabs is invalid. Received: " + tag);
                }
                case  LAYOUT_MEGALOGINACTIVITY: {
                    if ("layout/mega_login_0".equals(tag)) {
                        return new MegaLoginBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for mega_login is invalid. Received: " + tag);
                }
                case  LAYOUT_SETUPCONNECTACCOUNTFRAGMENT: {
                    if ("layout/mega_setup_0".equals(tag)) {
                        return new MegaSetupBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for mega_setup is invalid. Received: " + tag);
                }
                case  LAYOUT_SYNCEVENTITEM: {
                    if ("layout/detail_item_0".equals(tag)) {
                        // detail_item is registered as LAYOUT_SYNCEVENTITEM and bound through
                        // DetailBindingImpl.
                        return new DetailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for detail_item is invalid. Received: " + tag);
                }
                case  LAYOUT_SYNCSTATUSVIEW: {
                    if ("layout/sync_status_view_0".equals(tag)) {
                        // SyncStatusViewBinding takes an array of root views, so the single view
                        // is wrapped in a one-element array; the multi-view overload below passes
                        // its array through unchanged.
                        return new SyncStatusViewBinding(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for sync_status_view is invalid. Received: " + tag);
                }
                case  LAYOUT_TRANSFERVIEW: {
                    if ("layout/transfer_view_0".equals(tag)) {
                        // transfer_view is bound through ItemProgressBinding, a class name
                        // unrelated to the layout name.
                        return new ItemProgressBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for transfer_view is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP, since every
        // registered constant has a case that either returns or throws.
        return null;
    }

    /**
     * Overload for layouts whose root is several views; only sync_status_view is handled, and any
     * other layout id, registered or not, returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below always exists.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked; the remaining views go to the binding without
            // inspection.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_SYNCSTATUSVIEW: {
                    if ("layout/sync_status_view_0".equals(tag)) {
                        return new SyncStatusViewBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for sync_status_view is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag short-circuits to null without touching the map, and an unknown tag also
        // yields null from the map.
        Integer layoutId = tag == null ? null : LayoutTagMap.layoutIdsByTag.get(tag);
        // Unboxes the resource id or falls back to 0, e.g. "layout/dir_chooser_0" yields
        // R.layout.dir_chooser while a tag not in the map yields 0.
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Looks up the name for a binding property id; ids outside 0 to 8 return null because
        // SparseArray.get yields null for missing keys.
        return PropertyNameLookup.propertyNames.get(localId);
    }

    /**
     * As a nested holder class, its map is built when getLayoutId first touches it rather than
     * when the mapper class loads.
     */
    private static class LayoutTagMap {
        static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(38);
        static {
            // Keys must equal the tag strings tested in getDataBinder and values the R.layout ids
            // registered in INTERNAL_LAYOUT_ID_LOOKUP, so both directions cover the same 21
            // layouts.
            layoutIdsByTag.put("layout/activity_account_edit_0", R.layout.activity_account_edit);
            layoutIdsByTag.put("layout/account_info_item_0", R.layout.account_info_item);
            layoutIdsByTag.put("layout/account_list_item_0", R.layout.account_list_item);
            layoutIdsByTag.put("layout/activity_app_lock_0", R.layout.activity_app_lock);
            layoutIdsByTag.put("layout/activity_connect_account_0", R.layout.activity_connect_account);
            layoutIdsByTag.put("layout/item_connect_account_0", R.layout.item_connect_account);
            layoutIdsByTag.put("layout/activity_contact_support_0", R.layout.activity_contact_support);
            layoutIdsByTag.put("layout/dir_chooser_0", R.layout.dir_chooser);
            layoutIdsByTag.put("layout/account_item_0", R.layout.account_item);
            layoutIdsByTag.put("layout/folder_pair_edit_0", R.layout.folder_pair_edit);
            layoutIdsByTag.put("layout/folder_pair_footer_0", R.layout.folder_pair_footer);
            layoutIdsByTag.put("layout/folder_pairs_0", R.layout.folder_pairs);
            layoutIdsByTag.put("layout/folder_pair_header_0", R.layout.folder_pair_header);
            layoutIdsByTag.put("layout/folder_pair_item_0", R.layout.folder_pair_item);
            layoutIdsByTag.put("layout/activity_main_nav_0", R.layout.activity_main_nav);
            layoutIdsByTag.put("layout/activity_main_tabs_0", R.layout.activity_main_tabs);
            layoutIdsByTag.put("layout/mega_login_0", R.layout.mega_login);
            layoutIdsByTag.put("layout/mega_setup_0", R.layout.mega_setup);
            layoutIdsByTag.put("layout/detail_item_0", R.layout.detail_item);
            layoutIdsByTag.put("layout/sync_status_view_0", R.layout.sync_status_view);
            layoutIdsByTag.put("layout/transfer_view_0", R.layout.transfer_view);
        }
    }

    // Binding property names by their numeric id
    private static class PropertyNameLookup {
        /**
         * Same lazy holder pattern as LayoutTagMap, with ids 0 through 8 filled without gaps.
         */
        static final SparseArray<String> propertyNames = new SparseArray<String>(9);
        static {
            // Id 0 is "_all", the data-binding name for a change covering every property; ids 1 to
            // 8 are the individual named properties.
            propertyNames.put(0, "_all");
            propertyNames.put(1, "accountCount");
            propertyNames.put(2, "editable");
            propertyNames.put(3, "folderPair");
            propertyNames.put(4, "folderPairCount");
            propertyNames.put(5, "fragment");
            propertyNames.put(6, "iconTint");
            propertyNames.put(7, "isProVersion");
            propertyNames.put(8, "viewModel");
        }
    }
}
