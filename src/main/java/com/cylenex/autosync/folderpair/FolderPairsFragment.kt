/*
 * Shows the user's folder pairs in a RecyclerView whose items can be reordered by dragging. The
 * first row is a header with the global auto-sync switch, and the last row is a footer with the
 * pair count and the add and upgrade buttons. The inner adapter maps adapter positions onto
 * folderPairs with an offset of one, and every toggle, reorder, delete or edit result writes the
 * whole list back through FolderPair.savePairs. Edits make a round trip through
 * FolderPairEditActivity via an activity-result launcher, and selectedFolderPair remembers the
 * pair being edited across that trip and across saved instance state. Preference changes, EventBus
 * events and a background folder-existence check refresh the rows; EventBus registration spans
 * onStart to onStop, and the preference listener spans onCreateView to onDestroyView.
 */
package com.cylenex.autosync.folderpair

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator as ItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange as DraggableRange
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder as BaseViewHolder
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.RemoteAccounts
import com.cylenex.autosync.applock.AppLockActivity
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncMethod
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import app.compat.ActivityMonitor
import app.compat.AlertDialogBuilder
import app.compat.AppStartup
import app.compat.BindingUtils
import app.compat.CloudAccount
import app.compat.FolderPairFooterBinding
import app.compat.FolderPairHeaderBinding
import app.compat.FolderPairItemBinding
import app.compat.FolderPairsBinding
import app.compat.InjectAnnotation
import app.compat.Logger2
import app.compat.StorageFile
import app.compat.SyncManager
import app.compat.SyncMenuItemUpdater
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lint is silenced because drag start and finish, list reloads and the event handlers all refresh
 * every row with notifyDataSetChanged.
 */
@SuppressLint("NotifyDataSetChanged")
class FolderPairsFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    companion object

    /**
     * The injected fields are filled by AppStartup.inject in onAttach, so nothing here may read
     * them before the fragment is attached.
     */
    @InjectAnnotation
    lateinit var activity: Activity

    @InjectAnnotation
    lateinit var prefs: SharedPreferences
    @InjectAnnotation
    lateinit var settings: SyncSettings
    @InjectAnnotation
    lateinit var syncState: SyncState
    @InjectAnnotation
    lateinit var systemInfo: SystemInfo

    /**
     * The pair opened in the editor, or null while a new pair is being added; handleEditResult
     * uses it to choose between replacing a pair and appending one.
     */
    private var selectedFolderPair: FolderPair? = null
    private lateinit var binding: FolderPairsBinding
    private var optionsMenuItem: MenuItem? = null
    /**
     * Index i of this list is shown at adapter position i + 1. The whole list is replaced on a
     * PREF_SYNC_FOLDERS change and on logout, so any code holding the old list sees stale data.
     */
    private var folderPairs: ArrayList<FolderPair> = ArrayList(FolderPair.getPairsWithValidAccount())
    private lateinit var folderPairsAdapter: FolderPairsAdapter

    /**
     * Opens the lock screen with the "cancelable" extra set, so the user can leave it from here.
     */
    fun openAppLock() {
        val homeIntent = Intent(getActivity(), AppLockActivity::class.java)
        homeIntent.putExtra("cancelable", true)
        startActivity(homeIntent)
    }

    /**
     * The provider is tied to the view's lifecycle and to RESUMED, so the menu appears only while
     * the view is resumed and is removed with the view. onMenuItemSelected returns false, so this
     * provider handles no selections itself.
     */
    private fun registerMenuProvider() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Clearing first drops items already in the menu, so this inflation does not add
                // duplicates to them.
                menu.clear()
                menuInflater.inflate(R.menu.folder_pairs_options, menu)
                if (systemInfo.isUltimate) {
                    menu.removeItem(R.id.upgrade)
                }
                // The sync item is kept so that onStart and sync start and stop events can refresh
                // it; it stays null until the menu has been created.
                optionsMenuItem = menu.findItem(R.id.menu_sync)
                SyncMenuItemUpdater.update(optionsMenuItem)
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun setupRecyclerView() {
        binding.pairList.layoutManager = LinearLayoutManager(binding.pairList.context)
        folderPairsAdapter = FolderPairsAdapter()
        val dragMgr = RecyclerViewDragDropManager()
        // Dragging starts only after a long press, not on a plain move, so taps and scrolling
        // still reach the row.
        dragMgr.setInitiateOnLongPress(true)
        dragMgr.setInitiateOnMove(false)
        // The RecyclerView is given the drag manager's wrapper around folderPairsAdapter rather
        // than the adapter itself.
        val wrappedAdapter = dragMgr.createWrappedAdapter(folderPairsAdapter)
        binding.pairList.adapter = wrappedAdapter
        val animator = ItemAnimator()
        binding.pairList.itemAnimator = animator
        dragMgr.attachRecyclerView(binding.pairList)

        // A tap on a pair row opens that pair in the editor; the fragment ignores the view and
        // position it is given.
        folderPairsAdapter.setClickListener { _, _, folderPair ->
            editFolderPair(folderPair)
        }
    }

    /**
     * @param position 0 for header, 1..n for folder pairs, n+1 for footer
     */
    fun interface OnItemClickListener {
        /**
         * Receives the tapped view, the holder's adapter position and the pair bound to that
         * holder.
         */
        fun onItemClick(view: View, position: Int, folderPair: FolderPair)
    }

    inner class FolderPairsAdapter : RecyclerView.Adapter<FolderPairsAdapter.FolderPairViewHolder>(),
        DraggableItemAdapter<FolderPairsAdapter.FolderPairViewHolder> {
        private var clickListener: OnItemClickListener? = null

        init {
            // Stable ids come from getItemId: -1 for the header, -2 for the footer and the pair's
            // own id for each pair.
            setHasStableIds(true)
        }

        /**
         * The view types match getItemViewType: 0 for a pair, 1 for the header and 2 for the
         * footer. Any other value is given a pair holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderPairViewHolder {
            return when (viewType) {
                0 -> createItemViewHolder(parent)
                1 -> createHeaderViewHolder(parent)
                2 -> createFooterViewHolder(parent)
                else -> createItemViewHolder(parent) // should never happen
            }
        }

        private fun createHeaderViewHolder(parent: ViewGroup): FolderPairViewHolder {
            val headerBinding = FolderPairHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return FolderPairViewHolder(headerBinding)
        }

        private fun createItemViewHolder(parent: ViewGroup): FolderPairViewHolder {
            val itemBinding = FolderPairItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            val holder = FolderPairViewHolder(itemBinding)
            itemBinding.itemLayout.isClickable = true
            // holder.folderPair is set in onBindViewHolder, so a tap sends the pair that is bound
            // at the moment of the tap, not one from when the holder was created.
            itemBinding.itemLayout.setOnClickListener { itemView ->
                // Notify the click listener, using the holder's current position
                clickListener?.onItemClick(itemView, holder.adapterPosition, holder.folderPair!!)
            }
            itemBinding.overflowButton.setOnClickListener { v ->
                showItemPopupMenu(holder, v)
            }
            return holder
        }

        private fun createFooterViewHolder(parent: ViewGroup): FolderPairViewHolder {
            val footerBinding = FolderPairFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return FolderPairViewHolder(footerBinding)
        }

        /**
         * Builds the per-row menu with edit, delete and sync-now actions. The listener returns
         * true when it handles the action, and false for unknown items and for sync-now on a pair
         * without a remote account.
         */
        private fun showItemPopupMenu(holder: FolderPairViewHolder, v: View) {
            val popup = PopupMenu(v.context, v)
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.folder_pair_popup, popup.menu)
            popup.setOnMenuItemClickListener { item ->
                val itemId = item.itemId
                when (itemId) {
                    R.id.editFolderPair -> { // Edit
                        clickListener?.onItemClick(v, holder.adapterPosition, holder.folderPair!!)
                        true
                    }
                    R.id.deleteFolderPair -> { // Delete
                        removeFolderPair(holder.folderPair)
                        true
                    }
                    // Sync now for one pair. It runs only when the pair's account type is
                    // available, and otherwise the pair is switched off and a dialog offers the
                    // account settings.
                    R.id.syncFolderPair -> { // Sync now
                        val folderPair = holder.folderPair!!
                        val account = folderPair.remoteAccount
                        if (account != null) {
                            val info = SystemInfo.instance
                            // SFTP is checked under the FTP key, so an SFTP account is usable
                            // exactly when FTP is available.
                            var accountTypeKey = account.accountType
                            if (TextUtils.equals(accountTypeKey, "SFTP")) {
                                accountTypeKey = "FTP"
                            }
                            if (info.hasAccountType(accountTypeKey)) {
                                // A new sync starts only when none is pending, cancelling or
                                // running; otherwise a toast reports that one is already running.
                                if (!syncState.isPending && !syncState.cancelling && !syncState.isRunning) {
                                    Utils.confirmAndStartSync(activity, arrayOf(holder.folderPair!!.id), null)
                                } else {
                                    Toast.makeText(getActivity(), R.string.syncAlreadyRunning, Toast.LENGTH_LONG).show()
                                }
                            } else {
                                // Unchecking the switch fires the listener set in onBindViewHolder
                                // with false, which stores enabled = false and saves the list.
                                holder.itemBinding!!.enabledSwitch.isChecked = false
                                // Only the dialog text uses the combined names: Nextcloud becomes
                                // "ownCloud/Nextcloud", and FTP (and therefore SFTP) becomes
                                // "FTP/SFTP".
                                if (TextUtils.equals(accountTypeKey, "Nextcloud")) {
                                    accountTypeKey = "ownCloud/Nextcloud"
                                } else if (TextUtils.equals(accountTypeKey, "FTP")) {
                                    accountTypeKey = "FTP/SFTP"
                                }
                                // Cancel just closes the dialog, and OK opens the account
                                // settings.
                                AlertDialogBuilder(activity)
                                    .setMessage(info.formatCloudName(accountTypeKey))
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.ok) { _, _ ->
                                        SyncManager.instance.openAccountSettings(activity)
                                    }
                                    .show()
                            }
                            true
                        } else {
                            // A pair without a remote account leaves sync-now unhandled.
                            false
                        }
                    }
                    else -> false
                }
            }
            popup.show()
        }

        /**
         * Position 0 is the header and any position past the last pair is the footer; with three
         * pairs, positions 1 to 3 are pairs at list indexes 0 to 2, and position 4 is the footer.
         */
        override fun onBindViewHolder(holder: FolderPairViewHolder, position: Int) {
            when {
                position == 0 -> bindHeader(holder)
                position > folderPairs.size -> bindFooter(holder)
                else -> {
                    val folderPair = folderPairs[position - 1]
                    val remoteAccount = folderPair.remoteAccount
                    val itemBinding = holder.itemBinding!!

                    holder.folderPair = folderPair
                    // The invalid-account text is set only when resolvedRemotePath is empty, so it
                    // never replaces a folder-not-found message. Clearing the field, as
                    // onRemoteAccountUpdated does, lets the next bind work it out again.
                    if (folderPair.resolvedRemotePath == null && (remoteAccount == null || !remoteAccount.isConnected())) {
                        folderPair.resolvedRemotePath = getString(R.string.remoteAccountInvalid)
                    }
                    if (remoteAccount != null) {
                        BindingUtils.setTextOrGone(itemBinding.folderPairRemoteFolder, remoteAccount.displayName, 0)
                    }

                    // The listener is detached before the binding applies the pair's data, so
                    // state set on a recycled switch is not taken as a user change. It is attached
                    // again after executePendingBindings.
                    itemBinding.enabledSwitch.setOnCheckedChangeListener(null)
                    itemBinding.folderPair = folderPair
                    itemBinding.setTheme(BindingUtils.themeOf(context!!))
                    itemBinding.executePendingBindings()
                    // The lambda captures this bind's pair and binding, so a toggle always applies
                    // to the pair shown at that moment.
                    itemBinding.enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
                        onFolderPairEnabledChanged(remoteAccount, itemBinding, folderPair, isChecked)
                    }
                    val text = holder.dragStateFlags
                    // The top bit of holder.dragStateFlags decides whether the background is set at all.
                    // Bit 2 picks the selected color over the normal item background.
                    if (text and 0x80000000.toInt() != 0) {
                        // The colour comes from a theme attribute resolved against the row's own
                        // context, and tv.data holds the resolved value.
                        val tv = TypedValue()
                        if (text and 2 != 0) {
                            itemBinding.itemLayout.context.theme.resolveAttribute(R.attr.itemSelected, tv, true)
                            itemBinding.itemLayout.setBackgroundColor(tv.data)
                        } else {
                            itemBinding.itemLayout.context.theme.resolveAttribute(R.attr.itemBackground, tv, true)
                            itemBinding.itemLayout.setBackgroundColor(tv.data)
                        }
                    }
                }
            }
        }

        /**
         * Pushes the pair count and the pro flag into the footer layout immediately.
         */
        private fun bindFooter(holder: FolderPairViewHolder) {
            val footerBinding = holder.footerBinding
            footerBinding!!.folderPairCount = folderPairs.size
            footerBinding.isPro = SystemInfo.instance.isPro
            footerBinding.executePendingBindings()
        }

        /**
         * The listener is detached while the switch shows the current setting, so showing it does
         * not write the setting back.
         */
        private fun bindHeader(holder: FolderPairViewHolder) {
            val headerBinding = holder.headerBinding
            headerBinding!!.enabledSwitch.setOnCheckedChangeListener(null)
            headerBinding.enabledSwitch.isChecked = SyncConditions.isAutoSyncEnabled
            headerBinding.enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
                onSwitchChanged(isChecked)
            }
        }

        /**
         * Uses the same position split as onBindViewHolder, so header and footer rows get their
         * own layouts.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                1
            } else if (position > folderPairs.size) {
                2
            } else {
                0
            }
        }

        /**
         * Two extra rows for the header and footer, so an empty list still shows both, giving a
         * count of 2.
         */
        override fun getItemCount(): Int = folderPairs.size + 2

        /**
         * Fixed negative ids keep the header and footer stable while pairs move between them.
         */
        override fun getItemId(position: Int): Long {
            return when {
                position == 0 -> -1 // header
                position <= folderPairs.size -> folderPairs[position - 1].id // folder pair
                else -> -2 // footer
            }
        }

        fun setClickListener(listener: OnItemClickListener) {
            clickListener = listener
        }

        /**
         * The listener is detached while the setting is written, so a preference change caused by
         * this write is not passed back to onSharedPreferenceChanged, which would rebind the
         * header the user just flipped.
         */
        private fun onSwitchChanged(isChecked: Boolean) {
            prefs.unregisterOnSharedPreferenceChangeListener(this@FolderPairsFragment)
            SyncConditions.isAutoSyncEnabled = isChecked
            prefs.registerOnSharedPreferenceChangeListener(this@FolderPairsFragment)
            // The monitoring service and the sync schedule are refreshed after every flip, so they
            // follow the new setting.
            MonitoringService.update()
            SyncScheduler.Helper.postUpdateSync()
        }

        /**
         * Handles a pair's switch. Turning a pair off always saves. Turning one on saves only when
         * the account is missing or its type is available. Otherwise the switch is pushed back
         * off, which re-enters this method with false and saves enabled = false, and a dialog
         * offers the account settings.
         */
        private fun onFolderPairEnabledChanged(
            remoteAccount: CloudAccount?,
            itemBinding: FolderPairItemBinding,
            folderPair: FolderPair,
            isChecked: Boolean,
        ) {
            var isEnabled = true;
            if (isChecked && remoteAccount != null) {
                val accountType = remoteAccount.accountType
                var accountTypeKey = accountType
                if (TextUtils.equals(accountTypeKey, "SFTP")) {
                    accountTypeKey = "FTP"
                }
                // SFTP has been mapped to FTP above, so both use one availability check, as in
                // sync-now.
                if (!systemInfo.hasAccountType(accountTypeKey)) {
                    isEnabled = false;
                    itemBinding.enabledSwitch.isChecked = false
                    AlertDialogBuilder(activity)
                        .setMessage(
                            systemInfo.formatCloudName(
                                if (TextUtils.equals(accountTypeKey, "Nextcloud")) {
                                    "ownCloud/Nextcloud"
                                } else if (TextUtils.equals(accountTypeKey, "FTP")) {
                                    "FTP/SFTP"
                                } else {
                                    accountTypeKey
                                }
                            )
                        )
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok) { dialog, which ->
                            SyncManager.instance.openAccountSettings(activity)
                        }
                        .show()
                }
            }
            // The whole list is saved, not just this pair.
            if (isEnabled) {
                folderPair.enabled = isChecked
                FolderPair.savePairs(folderPairs);
            }
        }

        /**
         * Rebinds every row when a drag ends, and again when one starts, so the drag-state
         * backgrounds set in onBindViewHolder are refreshed.
         */
        override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
            notifyDataSetChanged()
        }

        /**
         * Only pair rows can be picked up; the header at 0 and the footer at size + 1 cannot.
         */
        override fun onCheckCanStartDrag(holder: FolderPairViewHolder, position: Int, x: Int, y: Int): Boolean {
            return position in 1..folderPairs.size
        }

        /**
         * Limits drops to positions 1 through size, so a dragged pair never lands before the
         * header or after the footer.
         */
        override fun onGetItemDraggableRange(holder: FolderPairViewHolder, position: Int): DraggableRange? {
            return DraggableRange(1, folderPairs.size)
        }

        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
            return true
        }

        /**
         * Positions are adapter positions, so both are shifted down by one for the list. With
         * three pairs, moving from 1 to 3 removes index 0 and inserts it at index 2, so the first
         * pair becomes the last. The new order is saved right away.
         */
        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            if (fromPosition == toPosition) {
                return
            }

            val folderPair = folderPairs.removeAt(fromPosition - 1)
            folderPairs.add(toPosition - 1, folderPair)

            FolderPair.savePairs(folderPairs)
        }

        override fun onItemDragStarted(position: Int) {
            notifyDataSetChanged()
        }

        // position: 0 for header, 1..n for folder pairs, n+1 for footer
        inner class FolderPairViewHolder : BaseViewHolder {
            /**
             * Each constructor sets exactly one of the three bindings, matching the view type, and
             * leaves the others null, so the !! reads elsewhere depend on the position-to-type
             * mapping.
             */
            var headerBinding: FolderPairHeaderBinding? = null
            var footerBinding: FolderPairFooterBinding? = null
            var itemBinding: FolderPairItemBinding? = null
            /**
             * Set only for pair rows, during onBindViewHolder.
             */
            var folderPair: FolderPair? = null

            constructor(binding: FolderPairHeaderBinding) : super(binding.root) {
                headerBinding = binding
            }

            constructor(binding: FolderPairItemBinding) : super(binding.root) {
                itemBinding = binding
            }

            constructor(binding: FolderPairFooterBinding) : super(binding.root) {
                footerBinding = binding
                // addFolderPair returns without any message when the app is not pro and one pair
                // already exists.
                binding.addFolderPairButton.setOnClickListener { v ->
                    // Check free version limit (only one folder pair)
                    addFolderPair()
                }

                // Opens the upgrade screen only while the fragment is attached to an activity.
                footerBinding!!.openAppSettingsButton.setOnClickListener { v ->
                    getActivity()?.let {
                        AppDialogs.openUpgrade(it)
                    }
                }
            }
        }
    }

    /**
     * Registered in onCreateView; addFolderPair and editFolderPair launch it and so depend on that
     * having run.
     */
    private lateinit var editFolderPairResultLauncher: ActivityResultLauncher<Intent>

    /**
     * The order matters: setupRecyclerView creates the adapter that updateAdapterCount and the
     * selection restore rely on. prefs is already injected from onAttach.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FolderPairsBinding.inflate(inflater, container, false)
        binding.setFragment(this)

        setupRecyclerView()
        updateAdapterCount()
        // Restores the five strings written by onSaveInstanceState: id, local folder, remote
        // folder, sync method code and enabled flag. An array of any other length is skipped, and
        // a NumberFormatException leaves the selection unset.
        savedInstanceState?.getStringArray("selectedPair")?.let { selArray ->
            if (selArray.size == 5) {
                try {
                    val selId = selArray[0].toLong()
                    var selLocal = selArray[1]
                    var selRemote = selArray[2]
                    var selSyncMethod = SyncMethod.fromCode(selArray[3].toInt())
                    var selEnabled = selArray[4].toBoolean()
                    // The pair is found by id. When no pair has that id, for example a new pair
                    // saved as id 42 when no pair 42 exists, a new unsaved pair with the default
                    // account is built from the saved values.
                    selectedFolderPair = folderPairs.find { it.id == selId }
                    selectedFolderPair.let { selPair ->
                        if (selPair == null) {
                            selectedFolderPair =
                                FolderPair(CloudAccount.defaultAccount).apply {
                                    localFolder = selLocal
                                    remoteFolder = selRemote
                                    syncMethod = selSyncMethod!!
                                    enabled = selEnabled
                                }
                        } else if (selLocal != selPair.localFolder ||
                                selRemote != selPair.remoteFolder ||
                                selSyncMethod != selPair.syncMethod ||
                                selEnabled != selPair.isEnabled) {
                            // A pair that has the id but whose folders, method or enabled flag
                            // differ from the saved values is not taken as the selection.
                            Logger2.warn("FolderPairsFragment.onCreateView: selectedFolderPair mismatch, selPair={} found folderPair={}", selArray, selPair)
                            selectedFolderPair = null
                        }
                    }
                } catch (e: NumberFormatException) {
                    // ignore
                }
            }
        }

        // Matched by the unregister in onDestroyView, so preference callbacks arrive only while
        // the view exists.
        prefs.registerOnSharedPreferenceChangeListener(this)

        editFolderPairResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            handleEditResult(activityResult)
        }

        return binding.root
    }

    /**
     * Rebinds the footer at position size + 1, so its pair count follows inserts and removals.
     */
    private fun updateAdapterCount() {
        folderPairsAdapter.let { adapter ->
            adapter.notifyItemChanged(folderPairs.size + 1)
        }
    }

    /**
     * Free builds are limited to one pair. The selection is cleared so that handleEditResult
     * appends the saved pair instead of replacing one.
     */
    private fun addFolderPair() {
        if (!systemInfo.isPro && folderPairs.size >= 1) {
            return
        }
        selectedFolderPair = null
        val intent = Intent(context, FolderPairEditActivity::class.java)
        editFolderPairResultLauncher.launch(intent)
    }

    /**
     * The pair is passed as JSON. remoteFolderExists is true only when the row shows no remote
     * error or invalid-account text.
     */
    private fun editFolderPair(folderPair: FolderPair) {
        selectedFolderPair = folderPair
        val intent = Intent(context, FolderPairEditActivity::class.java)
        intent.putExtra("folderPair", folderPair.toJson())
        intent.putExtra("remoteFolderExists", folderPair.resolvedRemotePath == null)
        editFolderPairResultLauncher.launch(intent)
    }

    /**
     * indexOf matches by the pair's equality, and a null or unknown pair changes nothing. The
     * removed row is at adapter position idx + 1 because of the header, and then the footer count
     * is refreshed and the list saved.
     */
    private fun removeFolderPair(folderPair: FolderPair?) {
        folderPairs.indexOf(folderPair).let { idx ->
            if (idx >= 0) {
                folderPairs.removeAt(idx)
                folderPairsAdapter.notifyItemRemoved(idx + 1)
                updateAdapterCount()
                FolderPair.savePairs(folderPairs)
            }
        }
    }

    /**
     * Writes the selection as the five-string array that onCreateView reads back; with no
     * selection, nothing is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedFolderPair?.let { sel ->
            outState.putStringArray(
                "selectedPair",
                arrayOf(
                    sel.id.toString(),
                    sel.localFolder,
                    sel.remoteFolder,
                    sel.syncMethod.toInt().toString(),
                    sel.isEnabled.toString(),
                )
            )
        }
    }

    /**
     * Only two keys matter: the auto-sync flag rebinds the header, and the folder list reloads all
     * pairs. Other keys and a null key are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "PREF_AUTOSYNC_ENABLED" -> {
                folderPairsAdapter.notifyItemChanged(0)
            }

            "PREF_SYNC_FOLDERS" -> {
                folderPairs = ArrayList(FolderPair.getPairsWithValidAccount())
                folderPairsAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Injection runs before onCreateView, which uses prefs and the other injected fields.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppStartup.inject(this)
    }

    /**
     * Checked on every resume, so locking or unlocking while the fragment was in the background is
     * reflected when it returns.
     */
    override fun onResume() {
        super.onResume()
        val appIsLocked = ActivityMonitor.isAppLocked
        if (appIsLocked) {
            // While the app is locked the list is hidden and scrollView (the lock cover) is shown;
            // when unlocked it is the other way round.
            binding.scrollView.visibility = View.VISIBLE
            binding.pairList.visibility = View.INVISIBLE
        } else {
            binding.scrollView.visibility = View.INVISIBLE
            binding.pairList.visibility = View.VISIBLE
        }
    }

    /**
     * Clears the remote text for every pair on the updated account, so the next bind decides again
     * whether the account is invalid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteAccountUpdated(event: RemoteAccounts.RemoteAccountHolder) {
        val id = event.remoteAccount.accountId
        for (folderPair in folderPairs) {
            if (TextUtils.equals(id, folderPair.remoteAccountId)) {
                folderPair.resolvedRemotePath = null
            }
        }
        folderPairsAdapter.notifyDataSetChanged()
    }

    /**
     * After a logout the list is rebuilt from the pairs that still have a valid account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountLogout(@Suppress("UNUSED_PARAMETER") event: RemoteAccounts.AccountLogoutEvent?) {
        folderPairs = ArrayList(FolderPair.getPairsWithValidAccount())
        folderPairsAdapter.notifyDataSetChanged()
    }

    /**
     * Registering an EventBus subscriber twice throws, so a second registration is recorded in
     * Crashlytics and skipped. Events are handled only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        if (EventBus.getDefault().isRegistered(this)) {
            Firebase.crashlytics.recordException(IllegalStateException("Can't register same object as EventBus subscriber twice"))
        } else {
            EventBus.getDefault().register(this)
        }

        SyncMenuItemUpdater.update(optionsMenuItem)
    }

    override fun onStop() {
        // Unregistered before super.onStop, closing the window opened in onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Keeps the sync menu item in step with sync start and stop; it does nothing visible before
     * the menu exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun onSyncStartStop(event: SyncState.StateEvent?) {
        SyncMenuItemUpdater.update(optionsMenuItem)
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFolderPairAction(event: AddFolderPairEvent?) {
        addFolderPair()
    }

    /**
     * The check allows calls before onCreateView has created the binding.
     */
    fun scrollToTop() {
        if (this::binding.isInitialized) {
            binding.pairList.scrollToPosition(0)
        }
    }

    override fun onDestroyView() {
        // Matched by the register in onCreateView.
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroyView()
    }

    /**
     * Handles the editor's result. Result codes other than 101 and 102, such as a cancel, are
     * ignored.
     */
    private fun handleEditResult(result: ActivityResult) {
        when (result.resultCode) {
            // JSON that cannot be parsed leaves both the list and the selection unchanged.
            101 -> { // folder pair saved
                val json = result.data?.getStringExtra("folderPair")
                val newFolderPair = FolderPair.fromJson(json)
                newFolderPair?.let { new ->
                    var pos = folderPairs.indexOf(selectedFolderPair)
                    selectedFolderPair = new
                    // No match means a new pair. With two pairs, adding one gives a size of 3,
                    // which is the new pair's adapter position, and the footer moves to 4.
                    if (pos < 0) {
                        folderPairs.add(new)
                        folderPairsAdapter.notifyItemInserted(folderPairs.size)
                        updateAdapterCount()
                    } else {
                        // An existing pair is replaced in place at list index pos, so its row is
                        // at pos + 1. The selection now points to the new object, so a later
                        // delete or edit result finds it.
                        folderPairs[pos] = new
                        folderPairsAdapter.notifyItemChanged(pos + 1)
                    }
                    FolderPair.savePairs(folderPairs)
                }
            }

            // Removes whatever pair was selected when the editor opened; with no selection nothing
            // is removed.
            102 -> { // folder pair deleted
                removeFolderPair(selectedFolderPair)
            }
        }
    }

    /**
     * The menu provider needs viewLifecycleOwner, so it is registered only once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerMenuProvider()
    }

    /**
     * Posted over EventBus to run addFolderPair from outside the fragment.
     */
    class AddFolderPairEvent

    /**
     * Carries two flags per pair together with the copy of the list that was checked, so the
     * receiver can tell whether the flags still match.
     */
    class FolderErrorsEvent(val folderErrors: BooleanArray, val folderPairs: List<FolderPair>)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowFolderExistenceErrorMessages(event: FolderErrorsEvent) {
        Logger2.info("Validating sync pair folder existence - update UI")
        val existsErrors = event.folderErrors
        /**
         * The array holds two flags per pair of the list that was checked. When the list no longer
         * holds the same pairs in the same order, it changed since validation began, and indexes
         * would no longer line up, so the results are dropped.
         */
        if (event.folderPairs != folderPairs) {
            Logger2.info("Validating sync pair folder existence - data mismatch, discard results")
            return; // Data changed in the time being
        }
        /**
         * Each flag either sets the folder-not-found text or clears it. A cleared remote path lets
         * onBindViewHolder put the invalid-account text back when the account is unusable.
         */
        for (i in folderPairs.indices) {
            val folderPair = folderPairs[i]
            val localErr = i * 2
            if (existsErrors[localErr]) {
                folderPair.resolvedLocalPath = getString(R.string.folderNotFound)
            } else {
                folderPair.resolvedLocalPath = null
            }
            val remoteErr = localErr + 1
            if (existsErrors[remoteErr]) {
                folderPair.resolvedRemotePath = getString(R.string.folderNotFound)
            } else {
                folderPair.resolvedRemotePath = null
            }
        }
        folderPairsAdapter.notifyDataSetChanged()
    }

    /** MainActivity's refresh from a background thread: checks that the pairs' folders exist. */
    fun reload() = validateFolderExistence()

    /**
     * Does blocking local and remote lookups. The context check happens only at the start, so a
     * detach during the loop does not stop it.
     */
    fun validateFolderExistence() {
        Logger2.info("Validating sync pair folder existence")
        // Stop if the fragment is no longer attached
        context ?: run {
            Logger2.info("Validating sync pair folder existence - CANCELLED")
            return;
        }

        // Layout: index 2*i is the local flag and 2*i+1 the remote flag for pairs[i]. For
        // example, pair 1 uses slots 2 and 3. The main thread may change folderPairs meanwhile, so
        // this checks a copy.
        val pairs = ArrayList(folderPairs)
        // The array starts all false, so a pair with no account or a disconnected one is never
        // flagged remotely. With three pairs the array holds six flags.
        var folderExistsErrors = BooleanArray(pairs.size * 2) // local & remote
        for (i in pairs.indices) {
            val folderPair = pairs[i]
            val localFolder = StorageFile(folderPair.localFolder)
            val localErr = i * 2
            folderExistsErrors[localErr] = !localFolder.exists()
            // Only the remote lookup is inside the try, so a failure for one pair does not stop
            // the remaining pairs from being checked.
            try {
                val fs = folderPair.remoteAccount // account or null
                if (fs != null && fs.isConnected()) {
                    // A null metadata result counts as a missing remote folder.
                    val remoteFolder = fs.remoteConnection.getEntryMetadata(folderPair.remoteFolder)
                    folderExistsErrors[localErr + 1] = remoteFolder == null
                }
            } catch (e: java.lang.Exception) {
                Logger2.error("Failed to check remote folder existence {}", folderPair.remoteFolder, e)
                // A failed lookup is logged and counts as no error, so that pair shows no remote
                // folder-not-found text.
                folderExistsErrors[localErr + 1] = false
            }
        }

        // The result is posted through EventBus and applied on the main thread by
        // onShowFolderExistenceErrorMessages. That handler compares the checked pairs with the list
        // again, because the list may change while this runs.
        EventBus.getDefault().post(FolderErrorsEvent(folderExistsErrors, pairs))
    }

}
