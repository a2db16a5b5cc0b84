package com.cylenex.autosync;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.compat.DirChooserItemBinding;
import app.compat.SetupFolderPairFragmentBinding;
import app.compat.ConnectAccountActivityBinding;
import app.compat.DirChooserStorageItemBinding;
import app.compat.ConnectAccountBinding;
import app.compat.FolderPairsFragmentBinding;
import app.compat.AdCardViewBinding;
import app.compat.FolderPairsHeaderBinding;
import app.compat.AccountListFooterBinding;
import app.compat.AppLockActivityBinding;
import app.compat.SetupTestFolderPairFragmentBinding;
import app.compat.FolderPairsItemBinding;
import app.compat.MegaLoginActivityBinding;
import app.compat.AccountListItemBinding;
import app.compat.AccountEditActivityBinding;
import app.compat.AccountLoginActivityBinding;
import app.compat.SyncStatusViewBinding;
import app.compat.MainActivityWithBottomNavBinding;
import app.compat.AccountInfoItemBinding;
import app.compat.StatusFragmentBinding;
import app.compat.SyncEventItemBinding;
import app.compat.UpgradeFragmentBinding;
import app.compat.ContactSupportActivityBinding;
import app.compat.MainContentBinding;
import app.compat.ItemProgressBinding;
import app.compat.FolderPairEditActivityBinding;
import app.compat.UpgradeFragmentFooterBinding;
import app.compat.NativeAdCardViewBinding;
import app.compat.SetupAccountConnectedFragmentBinding;
import app.compat.FolderPairsFooterBinding;
import app.compat.AccountInfoViewBinding;
import app.compat.UpgradeFragmentHeaderBinding;
import app.compat.DataBinderMapper;
import app.compat.DataBindingComponent;
import app.compat.UpgradeFragmentItemBinding;
import app.compat.DirChooserAccountItemBinding;
import app.compat.RecentChangesViewBinding;
import app.compat.DirChooserBinding;
import app.compat.SetupConnectAccountFragmentBinding;
import app.compat.SdCardAccessActivityBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Internal layout numbers must stay unique and greater than zero, because zero is the "not
     * found" value of INTERNAL_LAYOUT_ID_LOOKUP.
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
     * Maps resource layout IDs to the dense constants 1 to 38 above, which the switch statements
     * use; the initial capacity matches the 38 entries.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(38);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.account_edit_activity, LAYOUT_ACCOUNTEDITACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.account_info_item, LAYOUT_ACCOUNTINFOITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.account_info_view, LAYOUT_ACCOUNTINFOVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.account_list_footer, LAYOUT_ACCOUNTLISTFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.account_list_item, LAYOUT_ACCOUNTLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.account_login_activity, LAYOUT_ACCOUNTLOGINACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.ad_card_view, LAYOUT_ADCARDVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.app_lock_activity, LAYOUT_APPLOCKACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.connect_account_activity, LAYOUT_CONNECTACCOUNTACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.connect_account_item, LAYOUT_CONNECTACCOUNTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.contact_support_activity, LAYOUT_CONTACTSUPPORTACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.dir_chooser, LAYOUT_DIRCHOOSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.dir_chooser_account_item, LAYOUT_DIRCHOOSERACCOUNTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.dir_chooser_item, LAYOUT_DIRCHOOSERITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.dir_chooser_storage_item, LAYOUT_DIRCHOOSERSTORAGEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.folder_pair_edit_activity, LAYOUT_FOLDERPAIREDITACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.folder_pairs_footer, LAYOUT_FOLDERPAIRSFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.folder_pairs_fragment, LAYOUT_FOLDERPAIRSFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.folder_pairs_header, LAYOUT_FOLDERPAIRSHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.folder_pairs_item, LAYOUT_FOLDERPAIRSITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.main_activity_with_bottom_nav, LAYOUT_MAINACTIVITYWITHBOTTOMNAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.main_activity_with_tabs, LAYOUT_MAINACTIVITYWITHTABS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.mega_login_activity, LAYOUT_MEGALOGINACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.native_ad_card_view, LAYOUT_NATIVEADCARDVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.recent_changes_view, LAYOUT_RECENTCHANGESVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.sd_card_access_activity, LAYOUT_SDCARDACCESSACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.setup_account_connected_fragment, LAYOUT_SETUPACCOUNTCONNECTEDFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.setup_connect_account_fragment, LAYOUT_SETUPCONNECTACCOUNTFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.setup_folder_pair_fragment, LAYOUT_SETUPFOLDERPAIRFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.setup_test_folder_pair_fragment, LAYOUT_SETUPTESTFOLDERPAIRFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.status_fragment, LAYOUT_STATUSFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.sync_event_item, LAYOUT_SYNCEVENTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.sync_status_view, LAYOUT_SYNCSTATUSVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.transfer_view, LAYOUT_TRANSFERVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.upgrade_fragment, LAYOUT_UPGRADEFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.upgrade_fragment_footer, LAYOUT_UPGRADEFRAGMENTFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.upgrade_fragment_header, LAYOUT_UPGRADEFRAGMENTHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.cylenex.autosync.R.ResLayout.upgrade_fragment_item, LAYOUT_UPGRADEFRAGMENTITEM);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependent mapper added below.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is consulted for layouts and binding adapters that this module
        // does not declare.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unknown key, and every internal constant starts at
        // 1, so 0 means this mapper does not own the layout and the method falls through to return
        // null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A null result for layouts not in the table lets the data binding framework try the
        // mappers from collectDependencies instead.
        if(localizedLayoutId > 0) {
            // The generated binding is chosen by the root view's tag, not only by the layout ID,
            // so an inflated view without the expected tag cannot be bound.
            final Object tag = view.getTag();
            if(tag == null) {
                // A view with a known layout ID but no tag was not inflated from a data binding
                // layout, so this fails loudly rather than returning null.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACCOUNTEDITACTIVITY: {
                    // Each tag ends in "_0", which names the first variant of the layout; any
                    // other tag for this layout ID is rejected with IllegalArgumentException.
                    if ("layout/account_edit_activity_0".equals(tag)) {
                        return new AccountEditActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_edit_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_ACCOUNTINFOITEM: {
                    if ("layout/account_info_item_0".equals(tag)) {
                        return new AccountInfoItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_info_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ACCOUNTINFOVIEW: {
                    if ("layout/account_info_view_0".equals(tag)) {
                        return new AccountInfoViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_info_view is invalid. Received: " + tag);
                }
                case  LAYOUT_ACCOUNTLISTFOOTER: {
                    if ("layout/account_list_footer_0".equals(tag)) {
                        return new AccountListFooterBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_list_footer is invalid. Received: " + tag);
                }
                case  LAYOUT_ACCOUNTLISTITEM: {
                    if ("layout/account_list_item_0".equals(tag)) {
                        return new AccountListItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ACCOUNTLOGINACTIVITY: {
                    if ("layout/account_login_activity_0".equals(tag)) {
                        return new AccountLoginActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for account_login_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_ADCARDVIEW: {
                    if ("layout/ad_card_view_0".equals(tag)) {
                        return new AdCardViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ad_card_view is invalid. Received: " + tag);
                }
                case  LAYOUT_APPLOCKACTIVITY: {
                    if ("layout/app_lock_activity_0".equals(tag)) {
                        return new AppLockActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for app_lock_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_CONNECTACCOUNTACTIVITY: {
                    if ("layout/connect_account_activity_0".equals(tag)) {
                        return new ConnectAccountActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for connect_account_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_CONNECTACCOUNTITEM: {
                    if ("layout/connect_account_item_0".equals(tag)) {
                        // This layout maps to a binding class whose name does not follow the
                        // layout name, so renaming either side must keep this pairing.
                        return new ConnectAccountBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for connect_account_item is invalid. Received: " + tag);
                }
                case  LAYOUT_CONTACTSUPPORTACTIVITY: {
                    if ("layout/contact_support_activity_0".equals(tag)) {
                        return new ContactSupportActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for contact_support_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_DIRCHOOSER: {
                    if ("layout/dir_chooser_0".equals(tag)) {
                        return new DirChooserBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser is invalid. Received: " + tag);
                }
                case  LAYOUT_DIRCHOOSERACCOUNTITEM: {
                    if ("layout/dir_chooser_account_item_0".equals(tag)) {
                        return new DirChooserAccountItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser_account_item is invalid. Received: " + tag);
                }
                case  LAYOUT_DIRCHOOSERITEM: {
                    if ("layout/dir_chooser_item_0".equals(tag)) {
                        return new DirChooserItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser_item is invalid. Received: " + tag);
                }
                case  LAYOUT_DIRCHOOSERSTORAGEITEM: {
                    if ("layout/dir_chooser_storage_item_0".equals(tag)) {
                        return new DirChooserStorageItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dir_chooser_storage_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIREDITACTIVITY: {
                    if ("layout/folder_pair_edit_activity_0".equals(tag)) {
                        return new FolderPairEditActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pair_edit_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSFOOTER: {
                    if ("layout/folder_pairs_footer_0".equals(tag)) {
                        return new FolderPairsFooterBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pairs_footer is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSFRAGMENT: {
                    if ("layout/folder_pairs_fragment_0".equals(tag)) {
                        return new FolderPairsFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pairs_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSHEADER: {
                    if ("layout/folder_pairs_header_0".equals(tag)) {
                        return new FolderPairsHeaderBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pairs_header is invalid. Received: " + tag);
                }
                case  LAYOUT_FOLDERPAIRSITEM: {
                    if ("layout/folder_pairs_item_0".equals(tag)) {
                        return new FolderPairsItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for folder_pairs_item is invalid. Received: " + tag);
                }
                case  LAYOUT_MAINACTIVITYWITHBOTTOMNAV: {
                    if ("layout/main_activity_with_bottom_nav_0".equals(tag)) {
                        return new MainActivityWithBottomNavBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_activity_with_bottom_nav is invalid. Received: " + tag);
                }
                case  LAYOUT_MAINACTIVITYWITHTABS: {
                    if ("layout/main_activity_with_tabs_0".equals(tag)) {
                        // The main_activity_with_tabs layout is bound through MainContentBinding,
                        // a class name that differs from the layout name.
                        return new MainContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main_activity_with_tabs is invalid. Received: " + tag);
                }
                case  LAYOUT_MEGALOGINACTIVITY: {
                    if ("layout/mega_login_activity_0".equals(tag)) {
                        return new MegaLoginActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for mega_login_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_NATIVEADCARDVIEW: {
                    if ("layout/native_ad_card_view_0".equals(tag)) {
                        return new NativeAdCardViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for native_ad_card_view is invalid. Received: " + tag);
                }
                case  LAYOUT_RECENTCHANGESVIEW: {
                    if ("layout/recent_changes_view_0".equals(tag)) {
                        return new RecentChangesViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for recent_changes_view is invalid. Received: " + tag);
                }
                case  LAYOUT_SDCARDACCESSACTIVITY: {
                    if ("layout/sd_card_access_activity_0".equals(tag)) {
                        return new SdCardAccessActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sd_card_access_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_SETUPACCOUNTCONNECTEDFRAGMENT: {
                    if ("layout/setup_account_connected_fragment_0".equals(tag)) {
                        return new SetupAccountConnectedFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_account_connected_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_SETUPCONNECTACCOUNTFRAGMENT: {
                    if ("layout/setup_connect_account_fragment_0".equals(tag)) {
                        return new SetupConnectAccountFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_connect_account_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_SETUPFOLDERPAIRFRAGMENT: {
                    if ("layout/setup_folder_pair_fragment_0".equals(tag)) {
                        return new SetupFolderPairFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_folder_pair_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_SETUPTESTFOLDERPAIRFRAGMENT: {
                    if ("layout/setup_test_folder_pair_fragment_0".equals(tag)) {
                        return new SetupTestFolderPairFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for setup_test_folder_pair_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_STATUSFRAGMENT: {
                    if ("layout/status_fragment_0".equals(tag)) {
                        return new StatusFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for status_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_SYNCEVENTITEM: {
                    if ("layout/sync_event_item_0".equals(tag)) {
                        return new SyncEventItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for sync_event_item is invalid. Received: " + tag);
                }
                case  LAYOUT_SYNCSTATUSVIEW: {
                    if ("layout/sync_status_view_0".equals(tag)) {
                        // sync_status_view binding takes an array of root views; a single view is
                        // wrapped in a one-element array so both entry points reach the same
                        // constructor.
                        return new SyncStatusViewBinding(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for sync_status_view is invalid. Received: " + tag);
                }
                case  LAYOUT_TRANSFERVIEW: {
                    if ("layout/transfer_view_0".equals(tag)) {
                        // The transfer_view layout is bound through ItemProgressBinding, a class
                        // name that differs from the layout name.
                        return new ItemProgressBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for transfer_view is invalid. Received: " + tag);
                }
                case  LAYOUT_UPGRADEFRAGMENT: {
                    if ("layout/upgrade_fragment_0".equals(tag)) {
                        return new UpgradeFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_UPGRADEFRAGMENTFOOTER: {
                    if ("layout/upgrade_fragment_footer_0".equals(tag)) {
                        return new UpgradeFragmentFooterBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment_footer is invalid. Received: " + tag);
                }
                case  LAYOUT_UPGRADEFRAGMENTHEADER: {
                    if ("layout/upgrade_fragment_header_0".equals(tag)) {
                        return new UpgradeFragmentHeaderBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment_header is invalid. Received: " + tag);
                }
                case  LAYOUT_UPGRADEFRAGMENTITEM: {
                    if ("layout/upgrade_fragment_item_0".equals(tag)) {
                        return new UpgradeFragmentItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for upgrade_fragment_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached for layout IDs this module does not map, including 0 and IDs from other modules.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // A null or empty array gives no root view to read a tag from, so the method returns null
        // before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first root view's tag is checked; the others are passed unchanged to the
            // binding.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Only sync_status_view accepts several root views; every other mapped layout falls
            // out of this switch and returns null.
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

    /**
     * Reverse map from a root tag string to its layout resource ID; its keys must match the tags
     * checked in getDataBinder.
     */
    private static class LayoutTagMap {
        /**
         * Initial capacity equals the 38 tag entries; HashMap still resizes when its load factor
         * is passed, so this only limits early growth.
         */
        static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(38);
        static {
            // The R class here is resolved within this package, while the lookup above uses the
            // fully qualified name; both must refer to the same layout IDs.
            layoutIdsByTag.put("layout/account_edit_activity_0", R.ResLayout.account_edit_activity);
            layoutIdsByTag.put("layout/account_info_item_0", R.ResLayout.account_info_item);
            layoutIdsByTag.put("layout/account_info_view_0", R.ResLayout.account_info_view);
            layoutIdsByTag.put("layout/account_list_footer_0", R.ResLayout.account_list_footer);
            layoutIdsByTag.put("layout/account_list_item_0", R.ResLayout.account_list_item);
            layoutIdsByTag.put("layout/account_login_activity_0", R.ResLayout.account_login_activity);
            layoutIdsByTag.put("layout/ad_card_view_0", R.ResLayout.ad_card_view);
            layoutIdsByTag.put("layout/app_lock_activity_0", R.ResLayout.app_lock_activity);
            layoutIdsByTag.put("layout/connect_account_activity_0", R.ResLayout.connect_account_activity);
            layoutIdsByTag.put("layout/connect_account_item_0", R.ResLayout.connect_account_item);
            layoutIdsByTag.put("layout/contact_support_activity_0", R.ResLayout.contact_support_activity);
            layoutIdsByTag.put("layout/dir_chooser_0", R.ResLayout.dir_chooser);
            layoutIdsByTag.put("layout/dir_chooser_account_item_0", R.ResLayout.dir_chooser_account_item);
            layoutIdsByTag.put("layout/dir_chooser_item_0", R.ResLayout.dir_chooser_item);
            layoutIdsByTag.put("layout/dir_chooser_storage_item_0", R.ResLayout.dir_chooser_storage_item);
            layoutIdsByTag.put("layout/folder_pair_edit_activity_0", R.ResLayout.folder_pair_edit_activity);
            layoutIdsByTag.put("layout/folder_pairs_footer_0", R.ResLayout.folder_pairs_footer);
            layoutIdsByTag.put("layout/folder_pairs_fragment_0", R.ResLayout.folder_pairs_fragment);
            layoutIdsByTag.put("layout/folder_pairs_header_0", R.ResLayout.folder_pairs_header);
            layoutIdsByTag.put("layout/folder_pairs_item_0", R.ResLayout.folder_pairs_item);
            layoutIdsByTag.put("layout/main_activity_with_bottom_nav_0", R.ResLayout.main_activity_with_bottom_nav);
            layoutIdsByTag.put("layout/main_activity_with_tabs_0", R.ResLayout.main_activity_with_tabs);
            layoutIdsByTag.put("layout/mega_login_activity_0", R.ResLayout.mega_login_activity);
            layoutIdsByTag.put("layout/native_ad_card_view_0", R.ResLayout.native_ad_card_view);
            layoutIdsByTag.put("layout/recent_changes_view_0", R.ResLayout.recent_changes_view);
            layoutIdsByTag.put("layout/sd_card_access_activity_0", R.ResLayout.sd_card_access_activity);
            layoutIdsByTag.put("layout/setup_account_connected_fragment_0", R.ResLayout.setup_account_connected_fragment);
            layoutIdsByTag.put("layout/setup_connect_account_fragment_0", R.ResLayout.setup_connect_account_fragment);
            layoutIdsByTag.put("layout/setup_folder_pair_fragment_0", R.ResLayout.setup_folder_pair_fragment);
            layoutIdsByTag.put("layout/setup_test_folder_pair_fragment_0", R.ResLayout.setup_test_folder_pair_fragment);
            layoutIdsByTag.put("layout/status_fragment_0", R.ResLayout.status_fragment);
            layoutIdsByTag.put("layout/sync_event_item_0", R.ResLayout.sync_event_item);
            layoutIdsByTag.put("layout/sync_status_view_0", R.ResLayout.sync_status_view);
            layoutIdsByTag.put("layout/transfer_view_0", R.ResLayout.transfer_view);
            layoutIdsByTag.put("layout/upgrade_fragment_0", R.ResLayout.upgrade_fragment);
            layoutIdsByTag.put("layout/upgrade_fragment_footer_0", R.ResLayout.upgrade_fragment_footer);
            layoutIdsByTag.put("layout/upgrade_fragment_header_0", R.ResLayout.upgrade_fragment_header);
            layoutIdsByTag.put("layout/upgrade_fragment_item_0", R.ResLayout.upgrade_fragment_item);
        }
    }

    // Binding property names by their numeric id
    private static class PropertyNameLookup {
        /**
         * Index 0 is the "_all" entry; the other IDs are in alphabetical order of the property
         * names, so adding a property may shift the later numbers.
         */
        static final SparseArray<String> propertyNames = new SparseArray<String>(9);
        static {
            // "_all" stands for every property at once and takes ID 0 in this table.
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
