/*
 * Renders the sync status panel: start and end times, duration, last result, next scheduled run, a
 * battery optimization banner, and one of a message, a folder pair or a list of transfer progress
 * rows. Each call to updateStatus reads the SyncState singleton and rewrites every field. While a
 * run is scheduled, it re-posts itself to a main-looper handler every 1 or 10 seconds under one
 * shared token. Detaching removes those posts and sets a flag, so reattaching calls updateStatus
 * again and restarts the cycle.
 */
package com.cylenex.autosync.status

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.RemoteAccounts
import com.cylenex.autosync.app.UpdatePrompt
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.DozeHelper
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import app.compat.LinkTextHelper
import app.compat.ProgressModel
import app.compat.EventDispatcher
import app.compat.StringTemplate
import app.compat.SyncStatusBinding
import app.compat.TimeFormat
import app.compat.TransferProgress

/**
 * Vertical LinearLayout whose children come from SyncStatusBinding, inflated into this view in
 * setupViews.
 */
class SyncStatusView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    companion object {
        /**
         * Kept in the companion, so once any instance's close link is tapped the banner stays
         * hidden in every instance for the rest of the process; nothing here resets it.
         */
        private var sBatteryBannerDismissed = false

        // Token for the scheduled status refreshes posted to the time updater handler
        private val timeUpdaterToken = Any()
    }

    /**
     * Property initializers run in textual order, so this runs before transferViews and
     * refreshStoppedOnDetach get their values; setupViews must only touch the lateinit fields it
     * assigns itself.
     */
    init {
        setupViews(context)
    }

    private lateinit var binding: SyncStatusBinding
    private lateinit var timeUpdaterHandler: Handler
    private val transferViews: ArrayList<ProgressModel> = ArrayList()
    /**
     * True only between a detach and the next attach, so the first attach does not refresh; the
     * owner must call updateStatus once after creating the view.
     */
    private var refreshStoppedOnDetach = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (refreshStoppedOnDetach) {
            refreshStoppedOnDetach = false
            updateStatus()
        }
    }

    /**
     * Only the self-scheduled refreshes posted with timeUpdaterToken are removed, which stops the
     * countdown loop while the view is off screen.
     */
    override fun onDetachedFromWindow() {
        timeUpdaterHandler.removeCallbacksAndMessages(timeUpdaterToken)
        refreshStoppedOnDetach = true
        super.onDetachedFromWindow()
    }

    /**
     * The banner is shown only when the device is not ChromeOS, the user has not closed it and the
     * app is not yet exempt from battery optimization.
     */
    private fun updateBatteryBanner() {
        val isCros = SystemInfo.getInstance().isChromeOs
        if (isCros || sBatteryBannerDismissed || DozeHelper.isIgnoringBatteryOptimizations()) {
            binding.batteryOptimizationBanner.visibility = View.GONE
        } else {
            binding.batteryOptimizationBanner.visibility = View.VISIBLE
        }
    }

    /**
     * Wraps each link label in an anchor with a "#" target so LinkTextHelper can turn the whole
     * label into one clickable span that runs the given lambda.
     */
    private fun setupViews(context: Context) {
        orientation = VERTICAL

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = SyncStatusBinding.inflate(inflater, this, true)

        timeUpdaterHandler = Handler(Looper.getMainLooper())

        val tvDisable = binding.disableBatteryOptimization
        val disableText = "<a href=\"#\">" + context.getString(R.string.disable_battery_optimization) + "</a>"
        LinkTextHelper.setHtmlTextWithClickListener(tvDisable, disableText) {
            // findActivity may return null, for example when the context is not an activity; the
            // tap then does nothing.
            val activity = Utils.findActivity(this)
            activity?.let {
                DozeHelper.showBatteryOptimizationDialog(it)
            }
        }

        val tvInfo = binding.batteryOptimizationMoreInfo
        val infoText = "<a href=\"#\">" + context.getString(R.string.battery_optimization_more_info) + "</a>"
        LinkTextHelper.setHtmlTextWithClickListener(tvInfo, infoText) {
            val activity = Utils.findActivity(this)
            activity?.let {
                val url = it.getString(R.string.battery_optimization_info_url)
                Utils.openUrl(it, url)
            }
        }

        // On API 31+ the close link is hidden when auto sync or automation is enabled
        val hideBattery = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (SyncConditions.isAutoSyncEnabled || SyncSettings.getInstance().isAutomationEnabled)
        // Decided once at construction, so turning auto sync or automation on or off later does
        // not show or hide the close link until a new view is built.
        if (hideBattery) {
            binding.batteryOptimizationClose.visibility = View.GONE
        } else {
            val tvClose = binding.batteryOptimizationClose
            val closeText = "<a href=\"#\">" + context.getString(R.string.label_close) + "</a>"
            LinkTextHelper.setHtmlTextWithClickListener(tvClose, closeText) {
                // Hides the banner at once and sets the shared flag so later updateBatteryBanner
                // calls keep it hidden.
                binding.batteryOptimizationBanner.visibility = View.GONE
                sBatteryBannerDismissed = true
            }
        }
    }

    /**
     * Cancels any pending self-refresh before recomputing, so at most one scheduled refresh chain
     * exists at a time.
     */
    fun updateStatus() {
        updateBatteryBanner()

        timeUpdaterHandler.removeCallbacksAndMessages(timeUpdaterToken)

        val state = SyncState.getInstance()
        val localFolderError = state.localPath
        val remoteFolderError = state.remotePath
        val currentTime = System.currentTimeMillis()

        binding.syncStartTime.text = TimeFormat.format(state.startTime)

        // endTime below zero means no run to report, zero means a run is in progress or has not
        // started, and a positive value is a finished run.
        if (state.endTime < 0) {
            binding.syncEndTime.setText(R.string.label_none)
            binding.syncDuration.setText(R.string.label_none)
        } else if (state.endTime == 0L) {
            if (state.startTime > 0) {
                binding.syncEndTime.setText(R.string.label_none)
                // Elapsed time of the running sync, truncated to seconds: startTime 1,000,000 and
                // now 1,045,500 give 45,500 ms, so 45 seconds.
                val duration = ((currentTime - state.startTime).toInt()) / 1000
                binding.syncDuration.text = context.resources.getQuantityString(R.plurals.duration_seconds, duration, duration)
            } else {
                binding.syncEndTime.setText(R.string.label_none)
                binding.syncDuration.setText(R.string.label_none)
            }
        } else {
            binding.syncEndTime.text = TimeFormat.format(state.endTime)
            val duration = (state.endTime - state.startTime).toInt() / 1000
            binding.syncDuration.text = context.resources.getQuantityString(R.plurals.duration_seconds, duration, duration)
        }

        // Same three endTime cases as above: nothing, in progress or cancelling, or the finished
        // run's result.
        if (state.endTime < 0) {
            binding.lastResult.text = context.getString(R.string.label_none)
        } else if (state.endTime == 0L) {
            if (state.isCancelling) {
                binding.lastResult.setText(R.string.label_sync_cancelling)
            } else {
                binding.lastResult.setText(if (state.startTime > 0) R.string.label_sync_in_progress else R.string.label_none)
            }
        } else {
            // Codes 0 to 3 map to no changes, cancelled, error and changes synchronized; any other
            // value falls through to "none" below.
            val statusString = when (state.status) {
                2 -> context.getString(R.string.label_sync_error)
                1 -> context.getString(R.string.label_sync_cancelled)
                0 -> context.getString(R.string.label_sync_no_changes)
                3 -> context.getString(R.string.label_sync_changes_synchronized)
                else -> null
            }

            if (statusString != null) {
                // Result text followed by a bold linked "details" label; tapping it posts
                // LastResultClickedEvent on the default dispatcher.
                val statusLogText = String.format("%s <a href=\"#\"><b>(%s)</b></a>",
                    statusString,
                    context.getString(R.string.label_details))

                val tv = binding.lastResult
                LinkTextHelper.setHtmlTextWithClickListener(tv, statusLogText) {
                    EventDispatcher.getDefault().post(RemoteAccounts.LastResultClickedEvent())
                }
            } else {
                binding.lastResult.text = context.getString(R.string.label_none)
            }
        }

        binding.nextSyncLabel.setText(R.string.label_next_sync)
        // A lastRunTime of zero or less means no next run is scheduled; the italic condition
        // message appears only when no folder pair can currently sync.
        if (state.lastRunTime <= 0) {
            if (state.isRunning) {
                binding.nextSyncAt.setText(R.string.label_none)
            } else {
                if (SyncConditions.canSyncAnyFolderPair()) {
                    binding.nextSyncAt.setText(R.string.label_none)
                } else {
                    val statusText = SyncConditions.getStatusMessage()
                    if (statusText != null) {
                        binding.nextSyncAt.text = statusText
                    } else {
                        binding.nextSyncAt.setText(R.string.label_sync_conditions_not_met)
                    }
                    binding.nextSyncAt.typeface = Typeface.defaultFromStyle(Typeface.ITALIC)
                }
            }
        } else if (SyncConditions.isSyncScheduledNow()) {
            binding.nextSyncLabel.setText(R.string.label_next_sync_in)
            binding.nextSyncAt.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

            // Countdown to the next run. With 95 s left, (95 + 9) / 60 gives 1 minute and a
            // refresh in 10 s; with 50 s left, (50 + 9) / 60 gives 0, so seconds are shown and
            // refreshed every second. A time already past shows 1 second.
            var secsLeft = ((state.lastRunTime - System.currentTimeMillis()).toInt()) / 1000
            secsLeft = secsLeft.coerceAtLeast(1)
            val minsLeft = (secsLeft + 9) / 60
            val lastRunText: String
            if (minsLeft > 0) {
                lastRunText = context.resources.getQuantityString(R.plurals.minutes, minsLeft, minsLeft)
                // postAtTime uses the uptime clock and the shared token, so the
                // onDetachedFromWindow and updateStatus removal calls cancel this refresh.
                timeUpdaterHandler.postAtTime({ updateStatus() }, timeUpdaterToken, SystemClock.uptimeMillis() + 10_000)
            } else {
                lastRunText = context.resources.getQuantityString(R.plurals.seconds, secsLeft, secsLeft)
                timeUpdaterHandler.postAtTime({ updateStatus() }, timeUpdaterToken, SystemClock.uptimeMillis() + 1_000)
            }

            val runNowText = String.format("%s <a href=\"#\"><b>(%s)</b></a>",
                lastRunText,
                context.getString(R.string.label_sync_now))
            val tv = binding.nextSyncAt
            LinkTextHelper.setHtmlTextWithClickListener(tv, runNowText) {
                // The "sync now" link starts a run right away through SyncScheduler.
                SyncScheduler.runSyncNow()
            }
        } else {
            binding.nextSyncAt.text = TimeFormat.format(state.lastRunTime)
            binding.nextSyncAt.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        // Three mutually exclusive bottom sections: messages when localPath is null and no
        // transfers run, the folder pair when only localPath is set, and progress rows whenever
        // transfers exist.
        if (localFolderError == null && state.transfers.isEmpty()) {
            binding.folderPanel.visibility = View.GONE
            binding.transferList.visibility = View.GONE

            val accessError: String?
            if (!Utils.canWriteAppFolder() || !Utils.isExternalSpaceOk) {
                val extDir = context.getString(R.string.sdcard_not_writeable_or_full)
                accessError = String.format(extDir, Environment.getExternalStorageDirectory().absolutePath)
            } else {
                var noFolderPairsEnabled = true
                for (fp in FolderPair.getAll()) {
                    if (fp.isEnabled) {
                        noFolderPairsEnabled = false
                        break
                    }
                }
                accessError = if (noFolderPairsEnabled) context.getString(R.string.label_no_folder_pairs_enabled) else null
            }

            val appConfig = AppConfig.cachedConfig
            // A cached config message takes precedence over accessError, so a storage or
            // folder-pair problem is not shown while a config message exists.
            if (appConfig?.message != null || accessError == null) {
                binding.noticePanel.visibility = View.GONE
                binding.messagePanel.visibility = View.GONE

                if (appConfig != null) {
                    val systemInfo = SystemInfo.getInstance()
                    // Cleared first so a click handler from an earlier refresh does not stay on
                    // text that no longer needs it.
                    binding.messageText.setOnClickListener(null)
                    if (appConfig.message != null) {
                        val time = System.currentTimeMillis()
                        // The message shows only after syncAfter and, if syncUntil is positive,
                        // before it; it is also skipped when multiClient is set on a pro install.
                        if (time > appConfig.syncAfter &&
                                (appConfig.syncUntil <= 0 || time < appConfig.syncUntil) &&
                                !(appConfig.multiClient && systemInfo.isPro)) {
                            binding.messagePanel.visibility = View.VISIBLE
                            binding.messageText.text = appConfig.message
                            // Only messages flagged maxClients become clickable, opening the
                            // upgrade dialog.
                            if (appConfig.maxClients) {
                                binding.messageText.setOnClickListener { onStatusActionClick(it) }
                            }
                        }
                    } else if (UpdatePrompt.isNewerThanInstalled && false) {
                        // The update banner is switched off
                        val text = StringTemplate.from(this, R.string.label_update_available)
                            .put("app_name", context.getString(R.string.app_name))
                            .putValue("app_version", UpdatePrompt.version)
                            .format()
                        binding.messagePanel.visibility = View.VISIBLE
                        binding.messageText.text = text
                        binding.messageText.setOnClickListener { onStorageActionClick(it) }
                    }
                }
            } else {
                binding.noticePanel.visibility = View.GONE
                binding.messagePanel.visibility = View.VISIBLE
                binding.messageText.setOnClickListener(null)
                binding.messageText.text = accessError
            }
        } else if (state.transfers.isEmpty()) {
            binding.folderPanel.visibility = View.VISIBLE
            binding.noticePanel.visibility = View.GONE
            binding.messagePanel.visibility = View.GONE
            binding.transferList.visibility = View.GONE
            binding.localFolder.text = localFolderError
            binding.remoteFolder.text = remoteFolderError
        } else {
            binding.folderPanel.visibility = View.GONE
            binding.noticePanel.visibility = View.GONE
            binding.messagePanel.visibility = View.GONE
            binding.transferList.visibility = View.VISIBLE

            // Locked on the shared transfers list while reading it; rows are rebuilt only when the
            // count changes, otherwise existing rows are reused and updated by index.
            synchronized(state.transfers) {
                if (state.transfers.size != transferViews.size) {
                    transferViews.clear()
                    binding.transferList.removeAllViews()

                    for (i in state.transfers.indices) {
                        val transferProgress = ProgressModel(context, binding.transferList)
                        transferViews.add(transferProgress)
                        binding.transferList.addView(transferProgress)
                    }
                }

                for (i in state.transfers.indices) {
                    val transferProgress = transferViews[i]
                    // Each entry is cast to TransferProgress, so the list must hold only that type
                    // or this throws ClassCastException.
                    val progress = state.transfers[i] as TransferProgress
                    transferProgress.setTransferProgress(progress)
                }
            }
        }
    }

    /**
     * Opens the store listing from the hosting activity; does nothing if none is found.
     */
    private fun onStorageActionClick(v: View) {
        val activity = Utils.findActivity(v)
        activity?.let { act -> Utils.openPlayStoreListing(act) }
    }

    /**
     * Opens the upgrade dialog from the hosting activity; does nothing if none is found.
     */
    private fun onStatusActionClick(v: View) {
        val activity = Utils.findActivity(v)
        activity?.let { act -> AppDialogs.openUpgrade(act) }
    }
}
