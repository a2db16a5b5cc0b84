/*
 * Hosts the sync status view, the ad card and the scroll view that holds them. The status view is
 * redrawn on start and on each bus event about sync state, app config or accounts. The fragment
 * listens to the bus only between onStart and onStop, so the redraw in onStart catches up on
 * anything missed while stopped. Ad pause, resume and destroy follow the fragment's pause, resume
 * and view-destroy calls. All view references are nullable and cleared when the view goes, so
 * refresh and scrollToTop do nothing without a view.
 */
package com.cylenex.autosync.status

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.cylenex.autosync.R
import com.cylenex.autosync.ads.AdCardView
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.RemoteAccounts
import com.cylenex.autosync.sync.SyncState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The status page: SyncStatusView, redrawn whenever the sync state or an account changes, and the ad card. */
class StatusFragment : Fragment() {
    /**
     * These are nulled in onDestroyView, so the fragment does not keep a destroyed view tree
     * alive.
     */
    private var scrollView: NestedScrollView? = null
    private var statusView: SyncStatusView? = null
    private var adCard: AdCardView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.status_fragment, container, false)
        scrollView = view.findViewById(R.id.statusScroll)
        statusView = view.findViewById(R.id.syncStatus)
        adCard = view.findViewById(R.id.adCard)
        return view
    }

    override fun onDestroyView() {
        // Ads are destroyed before the reference is dropped; afterwards nothing can reach them.
        adCard?.destroyAds()
        adCard = null
        scrollView = null
        statusView = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // This redraw covers changes posted while the fragment was stopped and unregistered.
        statusView?.updateStatus()
    }

    override fun onResume() {
        super.onResume()
        adCard?.resumeAds()
    }

    override fun onPause() {
        adCard?.pauseAds()
        super.onPause()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    fun refresh(activity: Activity) {
        // No redraw happens while the activity is finishing.
        if (!activity.isFinishing) statusView?.updateStatus()
    }

    fun scrollToTop() {
        scrollView?.smoothScrollTo(0, 0)
    }

    /**
     * This receives the SyncState object itself, which SyncState.postState() posts on every state
     * change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStateChanged(state: SyncState?) {
        statusView?.updateStatus()
    }

    /**
     * This receives the start and stop events that postState() posts when the syncing flag flips.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(event: SyncState.StateEvent?) {
        statusView?.updateStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppConfigUpdated(event: AppConfig.ConfigChangedEvent?) {
        statusView?.updateStatus()
    }

    /**
     * The two overloads share a name; EventBus matches each one by its parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteAccountUpdated(event: RemoteAccounts.RemoteAccountHolder?) {
        statusView?.updateStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteAccountUpdated(event: RemoteAccounts.AccountLogoutEvent?) {
        statusView?.updateStatus()
    }
}
