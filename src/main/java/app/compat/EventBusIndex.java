/*
 * Builds a fixed table telling the event bus which handler methods each subscriber class has,
 * which event type each takes, and on which EventBus ThreadMode it should be delivered. A static
 * initializer fills SUBSCRIPTIONS once, keyed by subscriber class, and getSubscriberInfo answers
 * lookups by exact class. Handler names are plain strings the compiler does not check. Renaming a
 * handler method or changing its parameter type therefore needs the matching entry here changed by
 * hand.
 */
package app.compat;

import com.cylenex.autosync.ads.AdCardView;
import com.cylenex.autosync.app.AbstractUpgradeFragment;
import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.app.AccountEvents;
import com.cylenex.autosync.app.RemoteAccounts;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.PermissionRequestDelegate;
import com.cylenex.autosync.folderpair.FolderPairsFragment;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.setup.SetupActivity;
import com.cylenex.autosync.setup.SetupConnectedFragment;
import com.cylenex.autosync.setup.SetupFolderPairFragment;
import com.cylenex.autosync.setup.TestFolderPairSetup;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.syncevent.SyncEventFragment;
import com.cylenex.mega.MegaLoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Each entry passes true as the flag argument of SimpleSubscriberEntry and lists its handlers as
 * name, event type and thread mode triples.
 */
public class EventBusIndex implements SubscriberIndex {
    /**
     * Filled only by putIndex inside the static block and only read afterwards; class
     * initialization completes before any getSubscriberInfo call can run.
     */
    private static final Map<Class<?>, SubscriberEntry> SUBSCRIPTIONS;

    static {
        SUBSCRIPTIONS = new HashMap<>();

        // ConnectAccountActivity and AccountListActivity register identical handlers, for
        // AccountEvents.AccountAdded and CloudConnector.ErrorMessage.
        putIndex(new SimpleSubscriberEntry(ConnectAccountActivity.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onAccountAdded", AccountEvents.AccountAdded.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onAuthenticationErrorMessage", CloudConnector.ErrorMessage.class, ThreadMode.MAIN),
        }));

        // SyncState.StateEvent is handled here and by five other classes in this table, each
        // through a method named onSyncStartStop.
        putIndex(new SimpleSubscriberEntry(MainActivity.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onRequestFocusSyncHistoryTab", RemoteAccounts.LastResultClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onUpgradeDetectedEvent", UpgradeEvents.EntitlementsChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onAppConfigUpdated", AppConfig.ConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSyncStartStop", SyncState.StateEvent.class, ThreadMode.MAIN),
        }));

        // AdCardView subscribes to nothing but SyncState.StateEvent.
        putIndex(new SimpleSubscriberEntry(AdCardView.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onSyncStartStop", SyncState.StateEvent.class, ThreadMode.MAIN),
        }));

        // StatusFragment lists onRemoteAccountUpdated twice, once for RemoteAccountHolder and once
        // for AccountLogoutEvent; the two entries share a name and differ only in event type. It
        // also takes SyncState itself, separately from SyncState.StateEvent.
        putIndex(new SimpleSubscriberEntry(StatusFragment.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onSyncStateChanged", SyncState.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSyncStartStop", SyncState.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onAppConfigUpdated", AppConfig.ConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onRemoteAccountUpdated", RemoteAccounts.RemoteAccountHolder.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onRemoteAccountUpdated", RemoteAccounts.AccountLogoutEvent.class, ThreadMode.MAIN),
        }));

        // ThreadMode.BACKGROUND, which EventBus delivers off the main thread, is used only here
        // and in SyncScheduler's entry.
        putIndex(new SimpleSubscriberEntry(WatcherManager.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("updateWatchers", WatcherManager.UpdateWatchersEvent.class, ThreadMode.BACKGROUND),
        }));

        // getSubscriberInfo matches classes exactly, so a lookup for a subclass such as
        // MainActivity gets that subclass's own entry, not this one.
        putIndex(new SimpleSubscriberEntry(BaseActivity.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onUpgradeCompletedEvent", UpgradeEvents.UpgradeCompletedEvent.class, ThreadMode.MAIN),
        }));

        // FolderPairsFragment routes AccountLogoutEvent to onAccountLogout, while StatusFragment
        // routes the same event to onRemoteAccountUpdated.
        putIndex(new SimpleSubscriberEntry(FolderPairsFragment.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onShowFolderExistenceErrorMessages", FolderPairsFragment.FolderErrorsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onRemoteAccountUpdated", RemoteAccounts.RemoteAccountHolder.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSyncStartStop", SyncState.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onAddFolderPairAction", FolderPairsFragment.AddFolderPairEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onAccountLogout", RemoteAccounts.AccountLogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberEntry(AccountListActivity.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onAccountAdded", AccountEvents.AccountAdded.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onAuthenticationErrorMessage", CloudConnector.ErrorMessage.class, ThreadMode.MAIN),
        }));

        // TestFolderPairSetup subscribes to an event type nested in its own class.
        putIndex(new SimpleSubscriberEntry(TestFolderPairSetup.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onTestFolderPairCreated", TestFolderPairSetup.TestFolderPairCreatedEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers take event types nested in MegaLoginActivity.
        putIndex(new SimpleSubscriberEntry(MegaLoginActivity.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onAccountLoggedIn", MegaLoginActivity.AccountLoggedInEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onMFARequired", MegaLoginActivity.MfaRequiredEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberEntry(SyncEventFragment.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onSyncStartStop", SyncState.StateEvent.class, ThreadMode.MAIN),
        }));

        // Besides sync state, this entry receives UpgradeEvents.InappDetailsLoadedEvent through
        // updateProductPrices on the main thread.
        putIndex(new SimpleSubscriberEntry(AbstractUpgradeFragment.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onSyncStartStop", SyncState.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("updateProductPrices", UpgradeEvents.InappDetailsLoadedEvent.class, ThreadMode.MAIN),
        }));

        // SetupActivity has the largest entry: seven main-thread handlers for events from
        // RemoteAccounts, the setup fragments, TestFolderPairSetup and PermissionRequestDelegate.
        putIndex(new SimpleSubscriberEntry(SetupActivity.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onAccountConnected", RemoteAccounts.AccountUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSetupFolderPair", SetupConnectedFragment.ConnectedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSetupTestSyncPair", SetupFolderPairFragment.TestSyncPairEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSetupMyOwnFolderPair", SetupFolderPairFragment.MyOwnFolderPairEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSetupSkipFolderPair", SetupFolderPairFragment.SkipFolderPairEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onSetupDone", TestFolderPairSetup.SetupDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodEntry("onStoragePermissionGranted", PermissionRequestDelegate.StoragePermissionGrantedEvent.class, ThreadMode.MAIN),
        }));

        // All four SyncScheduler handlers use BACKGROUND, so schedule changes posted from the UI
        // thread are not run on the main thread.
        putIndex(new SimpleSubscriberEntry(SyncScheduler.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onCancelPendingSync", SyncScheduler.CancelSyncEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodEntry("onUpdateSyncSchedule", SyncScheduler.UpdateSyncEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodEntry("onCancelPendingInstantUploads", SyncScheduler.CancelInstantUploadsEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodEntry("onUpdateInstantUploadsSchedule", SyncScheduler.UpdateInstantUploadsEvent.class, ThreadMode.BACKGROUND),
        }));

        // MegaSetupFragment, like CloudConnector, UpgradeEvents and WatcherManager, is used
        // without an import, so it resolves to a type in app.compat.
        putIndex(new SimpleSubscriberEntry(MegaSetupFragment.class, true, new SubscriberMethodEntry[]{
            new SubscriberMethodEntry("onAccountFetched", MegaSetupFragment.AccountFetchedEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * HashMap.put replaces an existing mapping, so registering one subscriber class twice keeps
     * only the later entry. The key is whatever the entry's getSubscriberClass returns.
     */
    private static void putIndex(SubscriberEntry info) {
        SUBSCRIPTIONS.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberEntry getSubscriberInfo(Class<?> subscriberClass) {
        // Class keys match only the exact class. Any class without its own entry, including a
        // subclass of a registered class, gets null.
        SubscriberEntry info = SUBSCRIPTIONS.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
