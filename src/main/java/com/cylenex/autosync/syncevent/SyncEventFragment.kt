/*
 * Shows a scrollable log of sync events read from SyncEventDb through Paging, with an options menu
 * to clear the log and to show or hide file-exclusion events. onCreateView builds the list and
 * starts loading via updateEventSource, which replaces loadJob with a coroutine collecting a new
 * Pager flow. The followLatest flag, set from outside through setFollowLatest, decides whether
 * inserts pull the list back to the top or stop loading. EventBus sync start/stop events, onStart
 * and menu creation all refresh the same refreshMenuItem.
 */
package com.cylenex.autosync.syncevent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator as SimpleDividerItemDecoration
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.SystemInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.compat.AppStartup
import app.compat.EmptyViewAdapter
import app.compat.InjectAnnotation
import app.compat.ResourceUtils
import app.compat.SyncEventAdapter
import app.compat.SyncMenuItemUpdater

class SyncEventFragment : Fragment() {
    @InjectAnnotation lateinit var settings: SyncSettings
    @InjectAnnotation lateinit var systemInfo: SystemInfo
    private lateinit var recyclerView: RecyclerView

    // SyncEventAdapter constructor needs context, so must declare this AFTER onAttach() is called
    private lateinit var syncEventAdapter: SyncEventAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var followLatest = false // Whether we should auto-scroll to top when new SyncEvent added
    private var wasAtTop = true // Whether user was at top when followLatest was turned off
    private var refreshMenuItem: MenuItem? = null
    /**
     * Starts as a standalone active Job, so the first updateEventSource cancels it before
     * launching the real loader.
     */
    private var loadJob: Job = Job() // Job that gets log entries

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Inject settings and systemInfo
        AppStartup.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.sync_event_fragment, container, false)

        recyclerView = view.findViewById(R.id.syncLogRecyclerView)!!
        layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        // Non-null here because onCreateView runs after onAttach.
        val ctx = context!!
        val dividerItemDecoration = SimpleDividerItemDecoration(ResourceUtils.getDrawable(ctx, R.drawable.list_divider), false)
        recyclerView.addItemDecoration(dividerItemDecoration)
        syncEventAdapter = SyncEventAdapter(ctx)
        val emptyView = inflater.inflate(R.layout.sync_event_empty, recyclerView, false)
        val adapter = EmptyViewAdapter(syncEventAdapter, null, emptyView)
        recyclerView.setAdapter(adapter)
        syncEventAdapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(
                    positionStart: Int,
                    itemCount: Int,
                ) {
                    // Stop loading if not following latest
                    if (!followLatest && loadJob.isActive) {
                        loadJob.cancel()
                    }

                    // If auto scroll, scroll to top if new item
                    if (followLatest && positionStart == 0) {
                        // Scrolls only if the first visible position is within itemCount of the
                        // top. For example, with 3 items inserted, a first visible position of 2
                        // scrolls back to 0, while a user at position 10 is left where they are.
                        if (layoutManager.findFirstVisibleItemPosition() <= itemCount) {
                            recyclerView.scrollToPosition(0)
                        }
                    }
                }
            },
        )
        // Loading starts as soon as the view exists, whatever followLatest is.
        updateEventSource()

        return view
    }

    fun scrollToTop() {
        // Can be called before onCreateView, so it does nothing until the list exists.
        if (::recyclerView.isInitialized) {
            recyclerView.scrollToPosition(0)
        }
    }

    fun setFollowLatest(followLatest: Boolean) {
        // Returns early on an unchanged value, so wasAtTop is not re-captured by a repeated call.
        if (this.followLatest == followLatest) return

        this.followLatest = followLatest
        if (!followLatest) {
            // Turning off: Remember if at top
            if (::layoutManager.isInitialized) {
                // If the view was never created, wasAtTop keeps its previous value, which starts
                // as true.
                wasAtTop = layoutManager.findFirstVisibleItemPosition() == 0
            }
        } else if (::recyclerView.isInitialized) {
            // Turning on: Scroll to top if appropriate
            if (!loadJob.isActive) {
                // The inserted-items observer may have cancelled loading while followLatest was
                // off, so a new load is started.
                updateEventSource()
            }
            if (wasAtTop) {
                scrollToTop()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects registering the same subscriber twice. That case is recorded to
        // Crashlytics instead of crashing.
        if (EventBus.getDefault().isRegistered(this)) {
            Firebase.crashlytics.recordException(IllegalStateException("Can't register same object as EventBus subscriber twice"))
        } else {
            EventBus.getDefault().register(this)
        }
        // Start/stop events sent while the fragment was stopped were not received, so the item is
        // brought up to date here.
        SyncMenuItemUpdater.update(refreshMenuItem)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Delivered on the main thread because it changes a menu item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(event: SyncState.StateEvent?) {
        SyncMenuItemUpdater.update(refreshMenuItem)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupMenu()
    }

    private fun setupMenu() {
        requireActivity()
            .addMenuProvider(
                object : MenuProvider {
                    override fun onCreateMenu(
                        menu: Menu,
                        inflater: MenuInflater,
                    ) {
                        // Clears existing items so that inflating does not add duplicates.
                        menu.clear()
                        inflater.inflate(R.menu.sync_event_menu, menu)

                        // Kept so that onStart and onSyncStartStop can update it. It stays null
                        // until the menu is created.
                        refreshMenuItem = menu.findItem(R.id.menu_sync)
                        SyncMenuItemUpdater.update(refreshMenuItem)

                        if (systemInfo.isUltimate) {
                            menu.removeItem(R.id.upgrade)
                        }
                    }

                    override fun onPrepareMenu(menu: Menu) {
                        // The options are inverse: while exclusions are hidden, only "show" is
                        // visible, and the reverse.
                        val hideExclusions = SyncSettings.Companion.getInstance().isSyncLogHideFileExclusions
                        menu.findItem(R.id.showFileExclusions)?.setVisible(hideExclusions)
                        menu.findItem(R.id.hideFileExclusions)?.setVisible(!hideExclusions)
                    }

                    override fun onMenuItemSelected(item: MenuItem): Boolean {
                        when (item.itemId) {
                            R.id.clearSyncLog -> {
                                this@SyncEventFragment.lifecycleScope.launch {
                                    // Deletion runs on the IO dispatcher; the coroutine belongs to
                                    // the fragment's lifecycle scope, not the view's.
                                    withContext(Dispatchers.IO) { SyncEventDb.getDatabase().getDao().deleteAll() }
                                }
                                return true
                            }

                            R.id.showFileExclusions -> { // Show file exclusions
                                // The setting must change before updateEventSource, because the
                                // paging source factory reads it.
                                settings.isSyncLogHideFileExclusions = false
                                updateEventSource()
                                return true
                            }

                            R.id.hideFileExclusions -> { // Hide file exclusions
                                settings.isSyncLogHideFileExclusions = true
                                updateEventSource()
                                return true
                            }

                            else -> return false
                        }
                    }
                },
                viewLifecycleOwner,
                Lifecycle.State.RESUMED,
            )
    }

    private fun updateEventSource() {
        // Stop existing event source
        if (loadJob.isActive) {
            loadJob.cancel()
        }

        // Get event source
        val dao = SyncEventDb.getDatabase().getDao()
        // Pages hold 100 rows, and at most 1000 rows (10 pages) are kept in memory. Placeholders
        // keep the item count fixed while pages load.
        val pagingConfig = PagingConfig(pageSize = 100, enablePlaceholders = true, maxSize = 1000)
        syncEventAdapter.refresh()
        loadJob = lifecycleScope.launch {
            // The factory runs for each new paging source, so the exclusion setting is read again
            // on every invalidation. collectLatest abandons submitting an older PagingData when a
            // newer one arrives.
            Pager(pagingConfig, pagingSourceFactory = {
                if (settings.isSyncLogHideFileExclusions) dao.eventsWithoutExclusions() else dao.allEvents()
            }).flow.collectLatest { syncEventAdapter.submitData(it) }
        }
    }
}
