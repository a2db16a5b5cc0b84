/*
 * Hosts the app's main screen: a four-page pager of status, sync history, folder pairs and a last
 * page, shown either under a bottom navigation bar or under tabs, with floating buttons to start
 * or stop a sync and add a folder pair. Each resume refreshes sync state and then raises at most a
 * chain of prompts (update, permission, location and monitoring dialogs), starting the first sync,
 * monitoring and scheduling only when none of those dialog fields is set. In-app updates come from
 * the Play update manager, whose install listener this activity is. Preference changes and
 * event-bus events keep the floating buttons, the swipe setting and the selected page in step.
 */
package com.cylenex.autosync.app

import android.app.AlarmManager
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateInfo as UpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager as UpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory as UpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener as InstallStateListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo as ReviewData
import com.google.android.play.core.review.ReviewManager as ReviewClient
import com.google.android.play.core.review.ReviewManagerFactory as ReviewClientFactory
import com.cylenex.autosync.R
import com.cylenex.autosync.ads.AdManager
import com.cylenex.autosync.ads.InterstitialAdManager
import com.cylenex.autosync.folderpair.FolderPairsFragment
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.settings.SettingsActivity
import com.cylenex.autosync.settings.SettingsSupportFragment
import com.cylenex.autosync.setup.SetupActivity
import com.cylenex.autosync.status.StatusFragment
import com.cylenex.autosync.sync.SyncPair
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.syncevent.SyncEventFragment
import com.cylenex.autosync.util.BatteryOptimizationUtils
import com.cylenex.autosync.util.Utils

import org.greenrobot.eventbus.ThreadMode

import app.compat.AccountStatus
import app.compat.AlertDialogBuilder
import app.compat.AnalyticsTracker
import app.compat.AppDialog
import app.compat.AppEventBus
import app.compat.BindingUtils
import app.compat.AppGlobals
import app.compat.AppResources
import app.compat.CloudAccount
import app.compat.EventSubscriber
import app.compat.FourthTabFragment
import app.compat.InfoPrompt
import app.compat.Injected
import app.compat.Logger2
import app.compat.NavBinding
import app.compat.PermissionSettingsDialog
import app.compat.TabsBinding
import app.compat.TaskRunner
import app.compat.UpgradeEvents

/**
 * Listens to its own preferences (folder list and swipe setting) and to Play install-state
 * changes, both registered in onCreate and unregistered in onDestroy.
 */
class MainActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener, InstallStateListener {

    @Injected
    lateinit var prefs: SharedPreferences

    @Injected
    lateinit var syncState: SyncState

    private var navBinding: NavBinding? = null
    private var tabsBinding: TabsBinding? = null
    private var fragmentPager: ViewPager2? = null
    private var pagerAdapter: MainPagerAdapter? = null

    /**
     * The page fragments are built once per activity and kept here, so the adapter and direct
     * calls such as scrollToTop, setFollowLatest and reload all reach the same instances.
     */
    private val statusFragment = StatusFragment()
    private val syncEventFragment = SyncEventFragment()
    private val folderPairsFragment = FolderPairsFragment()
    private val fourthTabFragment = FourthTabFragment()

    private var adsManager: InterstitialAdManager? = null
    /**
     * Set in onCreate by checkBatteryOptimizationKill and consumed once by
     * showBatteryOptimizationSnackbar during onResume.
     */
    private var batteryOptimizationKill = false
    private lateinit var appUpdateManager: UpdateManager
    private var updatePromptHelper: PermissionRequestDelegate? = null
    private var updateDialog: Dialog? = null
    private var monitoringConfirmDialog: AppDialog? = null
    private var reviewDialog: Dialog? = null
    private var wifiPermissionDialog: AppDialog? = null
    private var locationServiceDialog: AppDialog? = null
    /**
     * Wall-clock time before which neither location dialog may reappear; 0 means the first check
     * is never snoozed.
     */
    private var locationPromptSnoozeUntil = 0L
    /**
     * Held only in this activity instance and starting at 0, so the weekly review limit counts
     * from the last review flow finished by this instance.
     */
    private var reviewLastShown = 0L
    /**
     * Starts true so the first page selection shows no interstitial; every selection then clears
     * it, so each later page change shows one while ads are enabled.
     */
    private var adsAllowed = true

    /**
     * createFragment hands back the stored instance rather than a new one, so all fragments must
     * be added before the adapter is set on the pager, and positions follow the order of
     * addFragment calls.
     */
    private class MainPagerAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {

        private val fragments = mutableListOf<Fragment>()

        fun addFragment(fragment: Fragment) {
            fragments.add(fragment)
        }

        fun getFragment(position: Int): Fragment = fragments[position]

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment = getFragment(position)
    }

    /**
     * Picks the dark or light app theme from the app's current setting.
     */
    override fun applyTheme() {
        if (app().isDarkTheme()) {
            setTheme(R.style.AppTheme_Dark)
        } else {
            setTheme(R.style.AppTheme_Light)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so prefs and syncState are set before anything in onCreate,
        // including the base class, can use them.
        SyncApp.inject(this)
        super.onCreate(savedInstanceState)
        checkBatteryOptimizationKill()
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // Only this exact package name gets the bottom-navigation layout; any other package name
        // gets the tab layout, and the rest of the class checks which binding is non-null to tell
        // them apart.
        if (TextUtils.equals("com.cylenex.autosync", packageName)) {
            setupNavBar()
            // Restores the navigation item saved in onSaveInstanceState, falling back to the
            // status item both when there is no saved state and when the key is absent.
            selectTabForMenuItem(savedInstanceState?.getInt(NAVIGATION_ID_KEY, R.id.navigation_status)
                ?: R.id.navigation_status)
        } else {
            setupTabs()
        }

        // Register shared preference listener
        prefs.registerOnSharedPreferenceChangeListener(this)

        // The interstitial is loaded here only if ads are enabled; onResume and a config-change
        // event load it again.
        AdManager.requestConsent(this)
        adsManager = InterstitialAdManager.getInstance()
        if (app().isAdsEnabled()) {
            adsManager!!.load()
        }
        // The listener registered here is what delivers onStateUpdate, which shows the install
        // snackbar once a flexible update has downloaded.
        appUpdateManager = UpdateManagerFactory.create(this)
        appUpdateManager.registerListener(this)
        updatePromptHelper = PermissionRequestDelegate(this)
    }

    private fun setupNavBar() {
        // Both the sync and stop buttons route to handleActionClick, which decides from the sync
        // state whether to start or cancel.
        val nav = bindContentView<NavBinding>(R.layout.activity_main_nav)
        navBinding = nav
        setSupportActionBar(nav.toolbar)
        nav.syncButton.setOnClickListener(::onNavSettingsClick)
        nav.stopSyncButton.setOnClickListener(::onNavAddClick)
        nav.addFolderPairButton.setOnClickListener(::onNavFolderAddClick)
        labelFloatingButtons(nav.syncButton, nav.stopSyncButton, nav.addFolderPairButton)
        // The placeholder icons tell the pages apart by their own colours, the selected one in full.
        nav.navigation.itemIconTintList = null

        pagerAdapter = MainPagerAdapter(this)
        pagerAdapter!!.addFragment(statusFragment)
        pagerAdapter!!.addFragment(syncEventFragment)
        pagerAdapter!!.addFragment(folderPairsFragment)
        pagerAdapter!!.addFragment(fourthTabFragment)
        nav.fragmentPager.adapter = pagerAdapter
        fragmentPager = nav.fragmentPager
        // Swiping between pages is off unless the preference is set; onSharedPreferenceChanged
        // updates it live.
        fragmentPager!!.isUserInputEnabled = prefs.getBoolean("PREF_SWIPE_TO_SWITCH_TAB", false)

        val navBarListener = { mi: MenuItem -> onNavItemSelected(mi) }
        nav.navigation.setOnItemSelectedListener(navBarListener)
        // The pager is the source of truth: a bar tap only moves the pager, and this callback then
        // updates the bar selection, title, buttons and analytics.
        nav.fragmentPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                logCurrentScreen()
                updateSyncEventVisibility()
                updateFabState()
                // The bar listener is detached while the selection is set in code; otherwise
                // setSelectedItemId would call onNavItemSelected, find the pager already on that
                // page, and scroll the page to the top and expand the bar.
                nav.navigation.setOnItemSelectedListener(null)
                val titleId = when (position) {
                    0 -> {
                        nav.navigation.setSelectedItemId(R.id.navigation_status)
                        R.string.title_status
                    }

                    1 -> {
                        nav.navigation.setSelectedItemId(R.id.navigation_sync_history)
                        R.string.title_sync_history
                    }

                    2 -> {
                        nav.navigation.setSelectedItemId(R.id.navigation_folder_pairs)
                        R.string.title_folder_pairs
                    }

                    3 -> {
                        nav.navigation.setSelectedItemId(R.id.navigation_more)
                        R.string.app_name
                    }

                    else -> R.string.app_name
                }
                setTitle(titleId)
                nav.navigation.setOnItemSelectedListener(navBarListener)
                nav.appBar.setExpanded(true, true)

                if (app().isAdsEnabled() && !adsAllowed) {
                    adsManager!!.show(this@MainActivity)
                }
                adsAllowed = false
            }
        })
    }

    /**
     * Does nothing in the tab layout. Tapping the item for the page already shown scrolls that
     * page to the top and expands the app bar instead of switching; for the last page it does
     * nothing at all. Any other id matches no branch and is ignored.
     */
    private fun selectTabForMenuItem(menuId: Int) {
        if (navBinding == null) return
        if (menuId == R.id.navigation_status) {
            if (fragmentPager!!.currentItem == 0) {
                statusFragment.scrollToTop()
                navBinding!!.appBar.setExpanded(true, true)
                return
            }
            fragmentPager!!.setCurrentItem(0)
        } else if (menuId == R.id.navigation_sync_history) {
            if (fragmentPager!!.currentItem == 1) {
                syncEventFragment.scrollToTop()
                navBinding!!.appBar.setExpanded(true, true)
                return
            }
            fragmentPager!!.setCurrentItem(1)
        } else if (menuId == R.id.navigation_folder_pairs) {
            if (fragmentPager!!.currentItem == 2) {
                folderPairsFragment.scrollToTop()
                navBinding!!.appBar.setExpanded(true, true)
                return
            }
            fragmentPager!!.setCurrentItem(2)
        } else if (menuId == R.id.navigation_more) {
            if (fragmentPager!!.currentItem == 3) {
                return
            }
            fragmentPager!!.setCurrentItem(3)
        }
    }

    private fun onNavSettingsClick(v: View?) {
        handleActionClick()
    }

    private fun onNavAddClick(v: View?) {
        handleActionClick()
    }

    private fun onNavFolderAddClick(v: View?) {
        AppEventBus.getDefault().post(FolderPairsFragment.AddFolderPairEvent())
    }

    /**
     * Always reports the item as handled so the bar marks it selected.
     */
    private fun onNavItemSelected(menuItem: MenuItem): Boolean {
        selectTabForMenuItem(menuItem.itemId)
        return true
    }

    /**
     * Builds the tab layout; here the page titles come from the tabs, not from setTitle per page
     * as in the navigation layout.
     */
    private fun setupTabs() {
        val tabs = bindContentView<TabsBinding>(R.layout.activity_main_tabs)
        tabsBinding = tabs
        setSupportActionBar(tabs.toolbar)
        tabs.syncButton.setOnClickListener(::onTabSettingsClick)
        tabs.stopSyncButton.setOnClickListener(::onTabAddClick)
        tabs.addFolderPairButton.setOnClickListener(::onTabFolderAddClick)
        labelFloatingButtons(tabs.syncButton, tabs.stopSyncButton, tabs.addFolderPairButton)

        pagerAdapter = MainPagerAdapter(this)
        pagerAdapter!!.addFragment(statusFragment)
        pagerAdapter!!.addFragment(syncEventFragment)
        pagerAdapter!!.addFragment(folderPairsFragment)

        // Unlicensed users get a fourth upgrade page, so the tab layout has 3 pages when licensed
        // and 4 otherwise; onResume relies on that count to spot a licence bought while the screen
        // was alive.
        if (!app().isLicensed()) {
            val upgradeFragment = UpgradeFragment()
            val args = Bundle()
            args.putBoolean("showMenu", true)
            upgradeFragment.arguments = args
            pagerAdapter!!.addFragment(upgradeFragment)
        }
        tabs.fragmentPager.adapter = pagerAdapter
        fragmentPager = tabs.fragmentPager
        fragmentPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                logCurrentScreen()
                updateSyncEventVisibility()
                updateFabState()
                if (app().isAdsEnabled() && !adsAllowed) {
                    adsManager!!.show(this@MainActivity)
                }
                adsAllowed = false
            }
        })

        val tabLayout = tabs.tabs
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Only the sync-history tab scrolls to the top when chosen.
                if (tab.position == 1) {
                    syncEventFragment.scrollToTop()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        val mediator = TabLayoutMediator(
            tabLayout, fragmentPager!!
        ) { tab, pos -> setTabTitle(tab, pos) }
        mediator.attach()
    }

    /** Shows each floating button's word beside it while the button itself shows. */
    private fun labelFloatingButtons(sync: View, stop: View, add: View) {
        val labels = listOf(sync to R.id.sync_label, stop to R.id.stop_sync_label, add to R.id.add_folder_pair_label)
        // Every label id must exist in the current layout, since a missing view fails the non-null
        // assertion.
        for ((button, labelId) in labels) BindingUtils.showWith(findViewById(labelId)!!, button)
    }

    private fun onTabSettingsClick(v: View?) {
        handleActionClick()
    }

    private fun onTabAddClick(v: View?) {
        handleActionClick()
    }

    private fun onTabFolderAddClick(v: View?) {
        AppEventBus.getDefault().post(FolderPairsFragment.AddFolderPairEvent())
    }

    /**
     * Positions past 3 return early and leave the tab without text.
     */
    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        val titleId = when (position) {
            0 -> R.string.tab_status
            1 -> R.string.tab_sync_history
            2 -> R.string.title_folder_pairs
            3 -> R.string.tab_upgrade
            else -> return
        }
        tab.setText(titleId)
    }

    /**
     * Does nothing when automatic sync is off. Example: a process started 2 seconds ago (under
     * 5000 ms) whose last open was 30 hours ago (over one day) counts as a kill; the flag for the
     * snackbar is only set when the app is not exempt from battery optimisation, while the event
     * is logged either way with the exemption state.
     */
    private fun checkBatteryOptimizationKill() {
        val syncManager = SyncSettings
        if (!syncManager.isAutoSyncEnabled()) return

        // A process that has just started while the app was last used more than a day ago
        val now = System.currentTimeMillis()
        val startTime = AppGlobals.getInstance().getProcessStartTime()
        if (now - startTime < 5000) {
            if (now - settings().getLastOpenTime() > AlarmManager.INTERVAL_DAY) {
                Logger2.info("App was killed by battery optimization?")
                val map = HashMap<String, String>()
                if (!BatteryOptimizationUtils.isIgnoringBatteryOptimizations()) {
                    batteryOptimizationKill = true
                    map["batteryOptimization"] = "true"
                } else {
                    map["batteryOptimization"] = "false"
                }
                Utils.logEvent("app_kill", map)
            }
        }
    }

    private fun logVpnStatus() {
        // The active-network lookup needs API 23, so older devices log nothing; the capabilities
        // may be null, which logs as no VPN.
        if (Build.VERSION.SDK_INT >= 23) {
            val manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: Network? = manager.activeNetwork
            if (activeNetwork == null) {
                Logger2.debug("No active network")
            } else {
                val networkCapabilities: NetworkCapabilities? = manager.getNetworkCapabilities(activeNetwork)
                Logger2.debug(
                    "VPN in use: {}",
                    networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                )
            }
        }
    }

    /**
     * Logs a screen_view event whose name and class are both the simple class name of the fragment
     * at the pager's current position.
     */
    private fun logCurrentScreen() {
        val position = fragmentPager!!.currentItem
        val fragment = pagerAdapter!!.getFragment(position)
        val bundle = Bundle()
        val simpleName = fragment.javaClass.simpleName
        bundle.putString("screen_name", simpleName)
        bundle.putString("screen_class", simpleName)
        AppGlobals.getInstance().getAnalytics().logEvent("screen_view", bundle)
    }

    /**
     * Returns true only the first time it is called after a detected kill, clearing the flag so
     * the snackbar appears at most once per activity instance; onResume uses the result to hold
     * back the info prompt and review request.
     */
    private fun showBatteryOptimizationSnackbar(): Boolean {
        if (!batteryOptimizationKill) return false
        batteryOptimizationKill = false

        // Prefers the tab layout's content view and otherwise assumes the navigation binding
        // exists.
        val view = tabsBinding?.tabsContent ?: navBinding!!.tabsContent
        val snackbar = Snackbar.make(view, R.string.message_app_killed_by_battery_optimization, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.label_more_info) { onBatteryInfoClick(it) }
        @Suppress("DEPRECATION")
        snackbar.setActionTextColor(resources.getColor(R.color.snackbar_action_text))

        // allow to show 5 lines of text
        val snackBarView = snackbar.view
        val textView = snackBarView.findViewById<TextView>(AppResources.ViewIds.snackbar_text)
        textView?.setMaxLines(5)
        snackbar.show()
        return true
    }

    private fun onBatteryInfoClick(view: View) {
        val url = getString(R.string.battery_optimization_info_url)
        Utils.openUrl(this, url)
    }

    /**
     * Acts only on the folder-pairs page. The add button shows when the account is ready and
     * either the app is licensed or no pair exists yet; for example an unlicensed user with one
     * pair sees it hidden.
     */
    private fun updateSyncFab() {
        if (fragmentPager!!.currentItem != 2) {
            return
        }

        if (tabsBinding != null) {
            if ((app().isLicensed() || SyncPair.getAll().isEmpty()) && AccountStatus.isReady()) {
                tabsBinding!!.addFolderPairButton.show()
            } else {
                tabsBinding!!.addFolderPairButton.hide()
            }
        } else if (navBinding != null) {
            if ((app().isLicensed() || SyncPair.getAll().isEmpty()) && AccountStatus.isReady()) {
                navBinding!!.addFolderPairButton.show()
            } else {
                navBinding!!.addFolderPairButton.hide()
            }
        }
    }

    /**
     * Pages 0 and 1 show exactly one of sync or stop according to whether a sync runs, page 2
     * hides both and leaves the add button to updateSyncFab, and every other page hides all three.
     */
    private fun updateFabState() {
        val position = fragmentPager!!.currentItem

        if (tabsBinding != null) {
            when (position) {
                0, 1 -> {
                    if (syncState.isSyncing()) {
                        tabsBinding!!.syncButton.hide()
                        tabsBinding!!.stopSyncButton.show()
                    } else {
                        tabsBinding!!.syncButton.show()
                        tabsBinding!!.stopSyncButton.hide()
                    }
                    tabsBinding!!.addFolderPairButton.hide()
                }

                2 -> {
                    tabsBinding!!.syncButton.hide()
                    tabsBinding!!.stopSyncButton.hide()
                    updateSyncFab()
                }

                else -> {
                    tabsBinding!!.syncButton.hide()
                    tabsBinding!!.stopSyncButton.hide()
                    tabsBinding!!.addFolderPairButton.hide()
                }
            }
        } else if (navBinding != null) {
            when (position) {
                0, 1 -> {
                    if (syncState.isSyncing()) {
                        navBinding!!.syncButton.hide()
                        navBinding!!.stopSyncButton.show()
                    } else {
                        navBinding!!.syncButton.show()
                        navBinding!!.stopSyncButton.hide()
                    }
                    navBinding!!.addFolderPairButton.hide()
                }

                2 -> {
                    navBinding!!.syncButton.hide()
                    navBinding!!.stopSyncButton.hide()
                    updateSyncFab()
                }

                else -> {
                    navBinding!!.syncButton.hide()
                    navBinding!!.stopSyncButton.hide()
                    navBinding!!.addFolderPairButton.hide()
                }
            }
        }
    }

    /**
     * Only the sync-history page follows the newest events while shown; onStop switches this off.
     */
    private fun updateSyncEventVisibility() {
        val pos = fragmentPager!!.currentItem
        syncEventFragment.setFollowLatest(pos == 1)
    }

    override fun onDestroy() {
        appUpdateManager.unregisterListener(this)
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the navigation layout saves its selected item; the tab layout restores nothing.
        if (navBinding != null) {
            outState.putInt(NAVIGATION_ID_KEY, navBinding!!.navigation.selectedItemId)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registers for events before the early exits below; onStop unregisters, so the pair stays
        // balanced even when the activity finishes here.
        AppEventBus.getDefault().register(this)
        if (settings().isSetupPending()) {
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }
        // With no cloud account the flavour's start screen takes over and this activity closes.
        if (CloudAccount.getAccountCount() == 0) {
            startActivity(Intent(this, FlavorHelper.getStartActivityClass()))
            finish()
            return
        }

        updateSyncEventVisibility()
        updateFabState()

        // Check for updates
        if (AppUpdateSettings.isUpdateCheckEnabled()) {
            // Because && binds tighter than ||, this checks for updates when an immediate update
            // is required, or when flexible updates are on and the prompt may be shown again.
            if (AppUpdateSettings.isImmediateUpdateRequired() || AppUpdateSettings.isFlexibleUpdateEnabled() && AppUpdateSettings.shouldPromptAgain()) {
                appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener { appUpdateInfo: UpdateInfo ->
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            showUpdateSnackbar()
                        }
                        val updateType =
                            if (AppUpdateSettings.isImmediateUpdateRequired()) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                                updateType
                            )
                        ) {
                            startUpdateFlow(appUpdateInfo, updateType)
                        }
                    }
            }
        }
    }

    override fun onStop() {
        syncEventFragment.setFollowLatest(false)
        AppEventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is UPDATE_LAUNCHER_REQUEST_CODE used by startUpdateFlow; a cancel is
        // recorded as a decline, any other non-OK code is logged as a failure, and other request
        // codes go to the base class.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                Logger2.debug("User declined to update app")
                AppUpdateSettings.onUserDeclinedUpdate()
            } else if (resultCode != RESULT_OK) {
                Logger2.error("Update flow failed! Result code: $resultCode")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        if (app().isLicensed()) {
            var upgradeTabShown = false
            // In the tab layout 4 pages mean the upgrade page was added while unlicensed, so a
            // licensed user seeing 4 pages has just upgraded; the upgrade handling takes over and
            // the rest of onResume is skipped.
            if (tabsBinding != null && tabsBinding!!.fragmentPager.adapter != null) {
                val totalTabs = tabsBinding!!.fragmentPager.adapter!!.itemCount
                upgradeTabShown = totalTabs == 4
            }

            if (upgradeTabShown) {
                FlavorHelper.onUpgradeDetected(this, getString(R.string.message_upgrade_detected))
                return
            }
        }

        logVpnStatus()
        val tracker = AnalyticsTracker
        tracker.update()
        // Recorded on each resume and read back by checkBatteryOptimizationKill on a later cold
        // start.
        settings().setLastOpenTime(System.currentTimeMillis())

        syncState.setAppInForeground(true)
        syncState.refresh()

        // A negative day count shows a dialog that cannot be cancelled and whose only button opens
        // the uninstall screen; nothing else in onResume runs.
        if (syncState.getRemainingDays() < 0) {
            AlertDialogBuilder(this)
                .setTitle(R.string.title_uninstall)
                .setMessage(R.string.message_uninstall)
                .setPositiveButton(R.string.label_ok, ::uninstallApp)
                .setCancelable(false)
                .show()
            return
        }

        // In the navigation layout the page callback sets the title, so the app title is only
        // applied to the tab layout.
        if (navBinding == null) {
            setTitle(app().getAppTitle())
        }

        if (app().isAdsEnabled()) {
            adsManager!!.load()
        }

        updateSyncFab()

        // When permission is permanently denied, any update dialog is dismissed and dropped and a
        // settings dialog is shown instead, tracked in reviewDialog and cleared by its dismiss
        // callback. Otherwise a new request dialog is asked for whenever there is none or the old
        // one is no longer showing.
        val permissionPermanentlyDenied = (PermissionRequestDelegate.isPermissionPermanentlyDenied())
        if (permissionPermanentlyDenied) {
            if (updateDialog != null && updateDialog!!.isShowing) {
                updateDialog!!.dismiss()
            }
            updateDialog = null
            reviewDialog = PermissionSettingsDialog.show(this, ::onReviewDialogDismiss)
        } else if (updateDialog != null && !updateDialog!!.isShowing) {
            updateDialog = updatePromptHelper!!.showRequestDialog()
        } else if (updateDialog == null) {
            updateDialog = updatePromptHelper!!.showRequestDialog()
        }

        tracker.cancelNotification(213)
        tracker.cancelNotification(214)

        // Its return value is unused here; what matters is that it may set one of the dialog
        // fields checked just below in the same resume.
        requestLocationPermissions()

        // All five dialog fields must be null. Then a never-synced setup with pairs and sync
        // allowed starts its first sync; otherwise at most one of the battery snackbar, the info
        // prompt and the review request runs, in that order of priority.
        if (updateDialog == null && reviewDialog == null
            && wifiPermissionDialog == null && locationServiceDialog == null
            && monitoringConfirmDialog == null
        ) {
            // Runs only when no dialog is showing
            if (syncState.getLastSyncTime() == 0L && SyncPair.getAll().isNotEmpty() && SyncSettings.isSyncAllowed()) {
                Utils.startSync(this, null, null)
            } else if (!showBatteryOptimizationSnackbar()) {
                if (!InfoPrompt.showIfNeeded(this)) {
                    requestReviewIfEligible()
                }
            }

            MonitoringService.start()
            SyncScheduler.scheduleSync()
        }

        statusFragment.refresh(this)
        // Folder pairs reload off the main thread through TaskRunner, while the status page
        // refreshes directly.
        TaskRunner.execute { this.refreshFolderPairs() }
    }

    private fun onReviewDialogDismiss(view: View) {
        reviewDialog = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_sync) {
            handleActionClick()
            return true
        } else if (id == R.id.menu_settings) {
            startActivity(Intent(this, SettingsActivity::class.java))
            return true
        } else if (id == R.id.menu_support) {
            SettingsSupportFragment.show(this)
            return true
        } else if (id == R.id.menu_about) {
            FlavorHelper.showAbout(this)
            return true
        } else if (id == R.id.menu_purchase_license) {
            // Launch the license purchase activity
            try {
                // The purchase screen is looked up by class name at run time; if it cannot be
                // loaded or started the error is logged and the item still counts as handled.
                val cls = Class.forName("com.cylenex.autosync.app.PurchaseLicenseActivity")
                startActivity(Intent(this, cls))
            } catch (e: Exception) {
                Logger2.error("Can't open license activity", e)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun refreshFolderPairs() {
        folderPairsFragment.reload()
    }

    /**
     * Opens the system uninstall screen for this package and closes the activity behind it.
     */
    private fun uninstallApp(di: DialogInterface?, whichButton: Int) {
        val intent = Intent(Intent.ACTION_DELETE)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
        finish()
    }

    /**
     * A cancel already requested makes further taps do nothing; during a sync a tap requests
     * cancellation; otherwise a sync starts, and the callback passed shows the interstitial when
     * its dialog is confirmed.
     */
    private fun handleActionClick() {
        if (syncState.isCancelRequested()) {
            // nothing to do
        } else if (syncState.isSyncing()) {
            syncState.requestCancel()
            syncState.notifyStateChanged()
        } else {
            Utils.startSync(this, null) { di, whichButton -> onAdDialogConfirm(di, whichButton) }
        }
    }

    private fun onAdDialogConfirm(di: DialogInterface?, whichButton: Int) {
        adsManager!!.show(this)
    }

    /**
     * Returns true only when it has just shown a dialog. Dialogs whose condition is already met
     * are dismissed first, and at most one new dialog is shown per call: permission if the
     * location service is on, settings if it is off, else the background monitoring confirmation.
     */
    private fun requestLocationPermissions(): Boolean {
        val manager = SyncSettings
        if (!manager.isWifiNameNeeded()) {
            Logger2.debug("MainActivity.requestPermissionsToAccessWifiName: don't need location access for WiFi name")
            return false
        }

        val locationServices = LocationPermissions
        val locationAccessGranted = locationServices.isLocationAccessGranted()
        val backgroundLocationAccessGranted = locationServices.isBackgroundLocationAccessGranted()
        val locationServiceEnabled = locationServices.isLocationServiceEnabled()
        Logger2.debug("MainActivity.requestPermissionsToAccessWifiName: location access granted: {}", locationAccessGranted)
        Logger2.debug(
            "MainActivity.requestPermissionsToAccessWifiName: background location access granted: {}",
            backgroundLocationAccessGranted
        )
        Logger2.debug(
            "MainActivity.requestPermissionsToAccessWifiName: location service enabled: {}",
            locationServiceEnabled
        )

        if (locationAccessGranted && wifiPermissionDialog != null) {
            wifiPermissionDialog!!.dismiss()
            wifiPermissionDialog = null
        }
        if (locationServiceEnabled && locationServiceDialog != null) {
            locationServiceDialog!!.dismiss()
            locationServiceDialog = null
        }

        val now = System.currentTimeMillis()
        // With the service on but permission granted, a dialog already open or the snooze running,
        // control falls through to the background checks below.
        if (locationServiceEnabled) {
            if (!locationAccessGranted && wifiPermissionDialog == null
                && now > locationPromptSnoozeUntil
            ) {
                // Ask the user
                wifiPermissionDialog = AppDialog(this)
                wifiPermissionDialog!!.setMessage(R.string.message_location_for_wifi_name)
                wifiPermissionDialog!!.setPositiveButton(R.string.label_grant) { onWifiPermissionConfirm(it) }
                wifiPermissionDialog!!.setNegativeButton(R.string.label_later) {
                    onWifiPermissionLater(now, it)
                }
                wifiPermissionDialog!!.show()
                Logger2.debug("MainActivity.requestPermissionsToAccessWifiName: location permission requested")
                return true
            }
        } else if (locationServiceDialog == null && now > locationPromptSnoozeUntil) {
            locationServiceDialog = AppDialog(this)
            locationServiceDialog!!.setMessage(R.string.message_location_for_wifi_name)
            locationServiceDialog!!.setPositiveButton(R.string.label_location_settings) { onLocationServiceSettings(it) }
            locationServiceDialog!!.setNegativeButton(R.string.label_later) {
                onLocationServiceLater(now, it)
            }
            locationServiceDialog!!.show()
            Logger2.debug("MainActivity.requestPermissionsToAccessWifiName: ask user to enable location service")
            return true
        }

        // Below Android Q (API 29) there is no separate background location grant to check, so it
        // stops here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            || !manager.isWifiNameNeeded()
        ) {
            Logger2.debug("MainActivity.requestPermissionsToAccessWifiName: don't need WiFi names in background")
            return false
        }

        val monitoringService = MonitoringService
        if (monitoringService.isRunning()) {
            Logger2.debug("MainActivity.requestPermissionsToAccessWifiName: monitoring service already running")
            return false
        }

        // With background access already granted, monitoring starts without asking; the
        // confirmation dialog is created once and kept until onMonitoringConfirm clears it.
        if (backgroundLocationAccessGranted) {
            monitoringService.start()
            SyncScheduler.scheduleSync()
        } else if (monitoringConfirmDialog == null) {
            // Ask the user
            monitoringConfirmDialog = AppDialog(this)
            val messageId =
                if (manager.isAutoSyncEnabled()) R.string.message_monitoring_service_autosync else R.string.message_monitoring_service
            monitoringConfirmDialog!!.setMessage(messageId)
            monitoringConfirmDialog!!.setPositiveButton(R.string.label_ok) { onMonitoringConfirm(it) }
            monitoringConfirmDialog!!.show()
            Logger2.debug("MainActivity.requestPermissionsToAccessWifiName: ask user to confirm before starting monitoring service")
            return true
        }
        return false
    }

    private fun onWifiPermissionConfirm(view: View) {
        wifiPermissionDialog!!.dismiss()
        wifiPermissionDialog = null
        Utils.requestLocationPermission(this)
    }

    /**
     * Snooze counts from when the dialog was built, since now was captured then: shown at time T,
     * it stays hidden until T plus 21,600,000 ms even if the button is tapped later.
     */
    private fun onWifiPermissionLater(now: Long, view: View) {
        wifiPermissionDialog!!.dismiss()
        wifiPermissionDialog = null
        locationPromptSnoozeUntil = now + snoozeMillis
    }

    /**
     * The dialog is cleared after launching settings so the next resume checks the service state
     * afresh.
     */
    private fun onLocationServiceSettings(view: View) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivity(intent)

        locationServiceDialog!!.dismiss()
        locationServiceDialog = null
    }

    private fun onLocationServiceLater(now: Long, view: View) {
        locationServiceDialog!!.dismiss()
        locationServiceDialog = null
        locationPromptSnoozeUntil = now + snoozeMillis
    }

    private fun onMonitoringConfirm(view: View) {
        MonitoringService.start()
        SyncScheduler.scheduleSync()
        monitoringConfirmDialog!!.dismiss()
        monitoringConfirmDialog = null
    }

    /**
     * Stops without a cached config, with reviews disabled, within 7 days (604,800,000 ms) of the
     * last finished review flow, or after any failure.
     */
    private fun requestReviewIfEligible() {
        // Only request an in-app review once weekly.

        val config = AppConfig.cachedConfig ?: return
        if (!config.isReviewEnabled()) return

        val now = System.currentTimeMillis()
        if (now - reviewLastShown < AlarmManager.INTERVAL_DAY * 7) return

        if (SyncState.getInstance().getFailureCount() != 0) return

        // Request for in-app review
        Logger2.debug("Request review flow...")
        val manager = ReviewClientFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            onReviewInfoReady(manager, task)
        }
    }

    /**
     * A failed request or a null result ends quietly; only a valid ReviewInfo launches the review
     * flow.
     */
    private fun onReviewInfoReady(manager: ReviewClient, request: Task<*>) {
        if (!request.isSuccessful) {
            Logger2.debug("Cannot get ReviewInfo", request.exception)
            return
        } else {
            // We got the ReviewInfo object
            val reviewInfo = request.result as ReviewData?
            Logger2.debug("ReviewInfo: {}", reviewInfo)
            if (reviewInfo == null) {
                return
            }
            val flow = manager.launchReviewFlow(this, reviewInfo)
            flow.addOnCompleteListener { result -> onReviewFlowFinished(result) }
        }
    }

    /**
     * The time is stored when the flow completes, whatever the user did in it.
     */
    private fun onReviewFlowFinished(result: Task<*>) {
        Logger2.debug("Review flow completed")
        reviewLastShown = System.currentTimeMillis()
    }

    /**
     * A required immediate update installs at once; otherwise a snackbar stays up until the user
     * taps install, which does the same call.
     */
    private fun showUpdateSnackbar() {
        if (AppUpdateSettings.isImmediateUpdateRequired()) {
            appUpdateManager.completeUpdate()
        } else {
            val view = tabsBinding?.tabsContent ?: navBinding!!.tabsContent
            val snackbar = Snackbar.make(view, R.string.message_update_downloaded, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.label_install) { onUpdateSnackbarClick(it) }
            @Suppress("DEPRECATION")
            snackbar.setActionTextColor(resources.getColor(R.color.snackbar_action_text))

            // allow to show 5 lines of text
            val snackBarView = snackbar.view
            val textView = snackBarView.findViewById<TextView>(AppResources.ViewIds.snackbar_text)
            textView?.setMaxLines(5)
            snackbar.show()
        }
    }

    private fun onUpdateSnackbarClick(v: View) {
        appUpdateManager.completeUpdate()
    }

    /**
     * Whatever the request code, the result goes to the request helper and monitoring and
     * scheduling are then restarted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val helper = updatePromptHelper
        helper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)

        MonitoringService.start()
        SyncScheduler.scheduleSync()
    }

    /**
     * Config changes reload the interstitial without checking whether ads are enabled.
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onAppConfigUpdated(event: AppConfig.ConfigChangedEvent?) {
        adsManager!!.load()
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onUpgradeDetectedEvent(event: UpgradeEvents.EntitlementsChangedEvent?) {
        FlavorHelper.onUpgradeDetected(this, getString(R.string.message_upgrade_detected))
    }

    /**
     * The tab layout switches the pager directly with smooth scrolling; the navigation layout sets
     * the bar selection, which reaches the pager through onNavItemSelected.
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onRequestFocusSyncHistoryTab(event: RemoteAccounts.LastResultClickedEvent?) {
        if (tabsBinding != null) {
            tabsBinding!!.fragmentPager.setCurrentItem(1, true)
        } else {
            navBinding!!.navigation.setSelectedItemId(R.id.navigation_sync_history)
        }
        syncEventFragment.scrollToTop()
    }

    /**
     * Sync start and stop swap the sync and stop buttons on the first two pages.
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(status: SyncState.StateEvent?) {
        updateFabState()
    }

    /**
     * Called through the listener registered in onCreate for each install-state change; only a
     * finished download acts.
     */
    override fun onStateUpdate(installState: InstallState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar()
        }
    }

    /**
     * The flow's outcome returns through onActivityResult with UPDATE_LAUNCHER_REQUEST_CODE; a
     * send failure is only logged.
     */
    private fun startUpdateFlow(appUpdateInfo: UpdateInfo, updateType: Int) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, this, UPDATE_LAUNCHER_REQUEST_CODE)
        } catch (ex: IntentSender.SendIntentException) {
            Logger2.error("Failed to start app update flow", ex)
        }
    }

    /**
     * A change to the folder list refreshes the add button; the swipe setting applies only once a
     * pager exists.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, s: String?) {
        if (s == "PREF_SYNC_FOLDERS") {
            updateSyncFab()
        } else if (s == "PREF_SWIPE_TO_SWITCH_TAB") {
            if (fragmentPager != null) {
                val enable = prefs.getBoolean("PREF_SWIPE_TO_SWITCH_TAB", false)
                fragmentPager!!.isUserInputEnabled = enable
            }
        }
    }

    companion object {
        /**
         * Bundle key under which the selected navigation item is saved and restored.
         */
        private const val NAVIGATION_ID_KEY = "selectedNavigationDestinationId"
        /**
         * Must match the literal 1 tested in onActivityResult.
         */
        private const val UPDATE_LAUNCHER_REQUEST_CODE = 1
        /**
         * Six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms, the wait after a location dialog is put
         * off.
         */
        private const val snoozeMillis = 6L * 60L * 60L * 1000L
    }
}
