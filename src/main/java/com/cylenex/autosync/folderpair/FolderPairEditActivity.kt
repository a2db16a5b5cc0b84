/*
 * Lets the user create or edit one sync folder pair and returns it to the launching activity as
 * JSON. onCreate restores a FolderPair from saved state or from the intent into
 * FolderPairEditViewModel and binds it. It then fills the form through setupViews and
 * populateFromFolderPair, and wires listeners that show or hide dependent rows. The directory and
 * Wi-Fi pickers run through activity result launchers whose callbacks write straight into the view
 * model's pair. readFormIntoFolderPair copies the form back into that pair before a save, before
 * state saving and before the unsaved-changes check, which compares the pair's JSON with a
 * snapshot taken on first load.
 */
package com.cylenex.autosync.folderpair

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.WifiSelectorActivity
import com.cylenex.autosync.dirchooser.LocalDirChooser
import com.cylenex.autosync.dirchooser.RemoteDirChooser
import com.cylenex.autosync.settings.SettingsActivity
import com.cylenex.autosync.settings.SettingsSupportFragment
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMethod
import com.cylenex.autosync.util.StorageUtils
import app.compat.CloudAccount
import app.compat.CloudPathHelper
import app.compat.EditTextUtils
import app.compat.ExternalStorage
import app.compat.FolderPairEditBinding
import app.compat.LinkTextHelper
import app.compat.Logger2
import app.compat.StorageFile
import app.compat.StringTemplate
import app.compat.UpgradeHelper
import java.io.File
import java.util.concurrent.TimeUnit

class FolderPairEditActivity : BaseActivity() {
    /**
     * Holds the pair being edited and the flags the listeners share. The same FolderPair instance
     * is bound to the layout and changed in place, both by the picker callbacks and by
     * readFormIntoFolderPair.
     */
    class FolderPairEditViewModel(app: Application) : AndroidViewModel(app) {
        lateinit var folderPair: FolderPair
        /**
         * True when the pair was passed in rather than created here. It decides whether the remove
         * menu item and the remote account name are shown.
         */
        var isExisting = false
        /**
         * Set by setupSyncMethodSpinner. When true the spinner holds the download-only list, so
         * every fromIndex or indexOf call must pass !isUnwriteable to map positions onto the list
         * the adapter actually shows.
         */
        var isUnwriteable = false
        /**
         * Records whether the name pattern editor was expanded. readFormIntoFolderPair takes it
         * from the message visibility, and onCreate applies it again.
         */
        var usesNamePatterns = false
        /**
         * Forwarded to the remote chooser as currentDirExist; new pairs start with true.
         */
        var remoteFolderExists = false
        /**
         * JSON snapshot of the pair as first loaded. finishOnHome compares against it to detect
         * unsaved edits, and onSaveInstanceState carries it across recreation so the snapshot is
         * not retaken from already-edited data.
         */
        var initialJson: String? = null
    }

    private lateinit var viewModel: FolderPairEditViewModel

    private lateinit var binding: FolderPairEditBinding

    /**
     * These launchers are registered during onCreate, since the result API requires registration
     * before the activity starts. The local and remote launchers are registered directly in
     * onCreate; the Wi-Fi launcher is registered inside setupViews.
     */
    private lateinit var selectLocalFolderLauncher: ActivityResultLauncher<Intent>

    private lateinit var selectRemoteFolderLauncher: ActivityResultLauncher<Intent>

    private lateinit var wifiSelectorLauncher: ActivityResultLauncher<Intent>

    /**
     * Finishes with RESULT_CANCELED and no data, and skips the unsaved-changes check that
     * finishOnHome performs.
     */
    fun doCancel(view: View?) {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.folder_pair_title)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)

        // Back presses go through finishOnHome, so unsaved edits bring up the discard dialog
        // instead of closing the screen silently.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishOnHome()
            }
        })

        // Everything below needs the binding. The view model comes from ViewModelProvider, yet its
        // fields are still reassigned from the bundle on every onCreate.
        binding = bindContentView<FolderPairEditBinding>(R.layout.folder_pair_edit)
        viewModel = ViewModelProvider(this).get(FolderPairEditViewModel::class.java)

        // Drops characters that are not allowed in a folder pair name
        val folderPairNameFilter = InputFilter { source, start, end, _, _, _ ->
            source?.let {
                // Under the InputFilter contract, returning null keeps the typed text unchanged,
                // so a replacement string is built only when a forbidden character appears.
                // Pasting "a/b:c" yields "abc", while typing "abc" returns null.
                var invalidCharacterFound = false
                val sb = StringBuilder()

                for (i in start until end) {
                    // Each character is taken as a one-character CharSequence so that
                    // String.contains can test it against the forbidden set.
                    val c = source.subSequence(i, i + 1)
                    if (".,:;?*<>'\"|/\\".contains(c)) {
                        invalidCharacterFound = true
                    } else {
                        sb.append(c)
                    }
                }

                if (invalidCharacterFound) {
                    return@InputFilter sb.toString()
                }
            }

            null
        }

        binding.folderPairName.filters = arrayOf<InputFilter?>(folderPairNameFilter)

        // Builds an HTML anchor to the folder-pair section of the user guide; LinkMovementMethod
        // below makes the link clickable inside the TextView.
        val helpText = StringBuilder()
            .append("<a href=\"")
            .append(AppDialogs.getUserGuideUrl() + "#folder-pair")
            .append("\">")
            .append(getString(R.string.user_guide_link))
            .append("</a>")
            .toString()

        binding.folderPairHelpText.setText(HtmlCompat.fromHtml(helpText, HtmlCompat.FROM_HTML_MODE_LEGACY))
        binding.folderPairHelpText.setMovementMethod(LinkMovementMethod.getInstance())

        // Wait-before-delete choices. readFormIntoFolderPair and updateSyncMethodVisibility treat
        // position n as n + 1 days for the first seven entries, and the listener below treats any
        // later position as the entry for a custom number of days.
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.wait_before_delete_choices,
            R.layout.spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.waitBeforeDeleteSpinner.adapter = adapter

        // Saved state wins over the intent, so after recreation the edited pair is restored rather
        // than the one originally passed in.
        val bundle = savedInstanceState ?: intent.getExtras()
        val folderPair = FolderPair.fromJson(bundle?.getString("folderPair"))

        // No pair in the bundle means a new pair: it gets a fresh id, starts enabled, and its
        // remote folder is treated as existing.
        if (folderPair == null) {
            viewModel.folderPair = FolderPair(CloudAccount.defaultAccount)
            viewModel.folderPair.enabled = true
            viewModel.isExisting = false
            viewModel.remoteFolderExists = true
        } else {
            viewModel.folderPair = folderPair
            // When the pair comes from the intent, isExisting is always true. Only saved state can
            // carry false, which is how a new pair stays new across recreation.
            viewModel.isExisting = savedInstanceState?.getBoolean("isExisting", true) ?: true
            // bundle cannot be null here because a pair was just parsed from it; the flag defaults
            // to true when it is absent.
            viewModel.remoteFolderExists = bundle!!.getBoolean("remoteFolderExists", true)
        }
        // The snapshot is taken only when no saved one exists, so it reflects the pair as it was
        // before any edit in this session.
        viewModel.initialJson = savedInstanceState?.getString("initialJson") ?: viewModel.folderPair.toJson()

        binding.folderPair = viewModel.folderPair
        val defaultPort = EditTextUtils.getDefaultPort(this)
        binding.systemTopInset = defaultPort
        // The account name and the permanent-delete label are filled only for existing pairs. A
        // new pair is created with the default account but still shows no_remote_account until a
        // remote folder is picked.
        var remoteAccountName: String? = null
        var remoteFolderPort = R.drawable.default_remote_port
        if (viewModel.isExisting) {
            val remoteAccount = viewModel.folderPair.remoteAccount
            if (remoteAccount != null) {
                remoteAccountName = remoteAccount.name
                remoteFolderPort = remoteAccount.iconResId
                // The permanent-delete label depends on the provider type; other types keep
                // whatever text the layout set.
                if (remoteAccount.type == "GoogleDrive") {
                    binding.remotePermanentDelete.setText(R.string.google_drive_permanent_delete)
                } else if (remoteAccount.type == "OneDrive") {
                    binding.remotePermanentDelete.setText(R.string.onedrive_permanent_delete)
                }
            }
        }

        if (remoteAccountName != null) {
            binding.remoteAccountName.setText(
                StringTemplate.of(this, R.string.remote_account_name)
                    .set("cloud_name", remoteAccountName)
                    .build()
            )
        } else {
            binding.remoteAccountName.setText(R.string.no_remote_account)
        }
        EditTextUtils.setInputType(binding.remoteFolder, remoteFolderPort, defaultPort)

        // Visibility is set before the spinner is built. setupSyncMethodSpinner then computes
        // isUnwriteable and selects the stored method in the matching list.
        updateSyncMethodVisibility(viewModel.folderPair.syncMethod)
        setupSyncMethodSpinner(viewModel.folderPair.syncMethod)

        // Both picker launchers are registered here, during onCreate, before the click listeners
        // that launch them.
        selectLocalFolderLauncher = registerForActivityResult(StartActivityForResult())
        { result: ActivityResult -> onLocalFolderPicked(result) }

        binding.localFolder.setOnClickListener { v: View? -> openLocalDirChooser() }

        selectRemoteFolderLauncher = registerForActivityResult(StartActivityForResult())
        { result: ActivityResult -> onRemoteFolderPicked(result) }

        binding.remoteFolder.setOnClickListener { v: View? -> openRemoteDirChooser() }

        // Selecting a method only refreshes the dependent rows. The pair's syncMethod changes only
        // when readFormIntoFolderPair runs.
        binding.syncMethodSpinner.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val syncMethod = SyncMethod.fromIndex(position, !viewModel.isUnwriteable)
                updateSyncMethodVisibility(syncMethod)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Checking the box shows the spinner preset to position 0, which is 1 day. Unchecking also
        // hides the custom days field, because that field replaces the spinner once it has been
        // chosen.
        binding.waitBeforeDelete.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            binding.waitBeforeDeleteSpinner.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (isChecked) {
                binding.waitBeforeDeleteSpinner.setSelection(0)
            } else {
                binding.waitBeforeDeleteDays.visibility = View.GONE
                binding.waitBeforeDeleteDaysUnitLabel.visibility = View.GONE
            }
        }
        binding.waitBeforeDeleteSpinner.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions 0 to 6 mean 1 to 7 days. A later position swaps the spinner for a free
                // days field seeded with 8, the first value past the spinner's range. The spinner
                // comes back only when the checkbox is toggled.
                if (position > 6) {
                    binding.waitBeforeDeleteSpinner.visibility = View.GONE
                    binding.waitBeforeDeleteDays.visibility = View.VISIBLE
                    binding.waitBeforeDeleteDaysUnitLabel.visibility = View.VISIBLE
                    binding.waitBeforeDeleteDays.setText("8")
                    binding.waitBeforeDeleteDays.requestFocus()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Excluding subdirectories and deleting empty subdirectories are mutually exclusive. Each
        // listener clears the other box only when its own box is checked, so unchecking does not
        // set off a loop.
        binding.excludeSubdirs.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                binding.deleteEmptySubdirs.isChecked = false
            }
        }
        binding.deleteEmptySubdirs.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                binding.excludeSubdirs.isChecked = false
            }
        }

        // The pattern toggle starts on when either pattern list is non-empty; for example, an
        // empty include list with an exclude list of "*.tmp" still counts.
        var hasFilterPatterns = !TextUtils.isEmpty(viewModel.folderPair.includeNamePatterns)
        if (!hasFilterPatterns) {
            hasFilterPatterns = !TextUtils.isEmpty(viewModel.folderPair.excludeNamePatterns)
        }
        binding.useNamePatterns.setChecked(hasFilterPatterns)
        binding.configureNamePatterns.setVisibility(if (hasFilterPatterns) View.VISIBLE else View.GONE)

        // Turning patterns off collapses the editor. readFormIntoFolderPair then stores null for
        // both pattern lists, whatever the text fields hold.
        binding.useNamePatterns.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            binding.configureNamePatterns.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
            if (isChecked) {
                binding.configureNamePatterns.setText(R.string.configure_name_patterns)
            } else {
                setNamePatternsVisible(false)
            }
        }

        // Toggles the editor based on the include field's current visibility, since
        // setNamePatternsVisible shows or hides all the pattern views together.
        binding.configureNamePatterns.setOnClickListener { v: View? ->
            val isVisible = binding.includeNamePatternsInputLayout.getVisibility() == View.VISIBLE
            setNamePatternsVisible(!isVisible)
        }

        val touchListener = OnTouchListener { v: View, event: MotionEvent ->
            // Keep the parent from intercepting touch events until the finger is lifted
            v.getParent().requestDisallowInterceptTouchEvent((event.action and MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP)
            // Returning false lets the EditText still handle the touch itself. Only the parent's
            // interception is suppressed, and only while the finger is down.
            false
        }


        binding.includeNamePatterns.setOnTouchListener(touchListener)
        binding.excludeNamePatterns.setOnTouchListener(touchListener)


        // Applies the expanded state held in the view model; on first creation it is false, so the
        // editor starts collapsed.
        setNamePatternsVisible(viewModel.usesNamePatterns)

        setupViews()

        // Without pro, the override option is hidden and overrideSyncOptions is forced to false
        // before canOverrideSyncOptions is consulted below.
        if (!this.systemInfo.isPro) {
            binding.defaultSyncOptionsDivider.setVisibility(View.GONE)
            binding.useDefaultSyncOptions.setVisibility(View.GONE)
            binding.defaultSyncOptionsMessage.setVisibility(View.GONE)
            viewModel.folderPair.overrideSyncOptions = false
        }
        // Setting this checkbox fires the listener from setupViews if the state changes, which may
        // already repopulate the form. populateFromFolderPair still runs afterwards, so the
        // spinners reflect the pair in either case.
        binding.useDefaultSyncOptions.setChecked(!viewModel.folderPair.canOverrideSyncOptions())
        populateFromFolderPair()
        if (viewModel.folderPair.canOverrideSyncOptions()) {
            updateSyncOptionsVisibility()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.folder_pair_edit, menu)

        // New pairs cannot be removed, so the remove item is dropped for them.
        if (!viewModel.isExisting) {
            menu.removeItem(R.id.remove_folder_pair)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.help) {
            SettingsSupportFragment.show(this)
            return true
        } else if (id == R.id.save_folder_pair) {
            saveFolderPair(null)
            return true
        } else if (id == R.id.remove_folder_pair) {
            removeFolderPair(null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The form is read first so the saved JSON includes edits not yet saved. initialJson is saved
     * alongside it so the dirty check still compares against the original.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        readFormIntoFolderPair()
        outState.putString("folderPair", viewModel.folderPair.toJson())
        outState.putBoolean("remoteFolderExists", viewModel.remoteFolderExists)
        outState.putBoolean("isExisting", viewModel.isExisting)
        outState.putString("initialJson", viewModel.initialJson)
    }

    /**
     * Signals removal with RESULT_DELETE and no data. Unlike saveFolderPair, it runs no
     * validation.
     */
    fun removeFolderPair(v: View?) {
        setResult(RESULT_DELETE)
        finish()
    }

    /**
     * Validation runs in this order: required folders, duplicates, then support for the account
     * type. Any failure returns early and leaves the activity open. The first two checks read the
     * pair fields set by the pickers, not the form, so they work before readFormIntoFolderPair has
     * run.
     */
    fun saveFolderPair(v: View?) {
        var hasError = false

        if (TextUtils.isEmpty(viewModel.folderPair.localFolder)) {
            // Local dir is required
            binding.localFolder.error = getString(R.string.field_required)
            hasError = true
        }
        if (TextUtils.isEmpty(viewModel.folderPair.remoteFolder)) {
            // Remote dir is required
            binding.remoteFolder.error = getString(R.string.field_required)
            hasError = true
        }
        if (hasError) {
            // Need to correct the error first before saving
            return
        }


        // A later passing check hides the error view again, so a stale duplicate warning does not
        // linger.
        if (isDuplicateFolderPair) {
            binding.folderPairAlreadyConfiguredError.setVisibility(View.VISIBLE)
            return
        } else {
            binding.folderPairAlreadyConfiguredError.setVisibility(View.GONE)
        }

        // Check that the remote account type is supported
        if (binding.folderPairEnabled.isChecked()) {
            val remoteAccount = viewModel.folderPair.remoteAccount
            if (remoteAccount != null) {
                // SFTP is checked under the FTP type, so a single hasAccountType entry covers
                // both.
                var remoteAccountType = remoteAccount.type
                if (TextUtils.equals(remoteAccountType, "SFTP")) {
                    remoteAccountType = "FTP"
                }
                if (!systemInfo.hasAccountType(remoteAccountType)) {
                    // The pair is switched off in the form and the save is aborted. The check runs
                    // only while enabled is checked, so saving again with the pair disabled goes
                    // through.
                    binding.folderPairEnabled.isChecked = false

                    // Type names are mapped to display labels only for the message, after the
                    // support check has already used the raw type.
                    if (TextUtils.equals(remoteAccountType, "Nextcloud")) {
                        remoteAccountType = "ownCloud/Nextcloud"
                    } else if (TextUtils.equals(remoteAccountType, "FTP")) {
                        remoteAccountType = "FTP/SFTP"
                    }

                    val activity = this

                    MaterialAlertDialogBuilder(this)
                        .setMessage(systemInfo.formatCloudName(remoteAccountType))
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.install) { d: DialogInterface?, i: Int ->
                            UpgradeHelper.getInstance().startUpgrade(activity)
                        }
                        .show()

                    return
                }
            }
        }

        // The form is copied into the pair only after every check passes, so an aborted save
        // leaves the pair's fields as the pickers set them.
        readFormIntoFolderPair()

        val resultIntent = Intent()
        resultIntent.putExtra("folderPair", viewModel.folderPair.toJson())
        // The pair goes back as JSON in the folderPair extra, with result code 101.
        setResult(101, resultIntent)
        finish()
    }

    /**
     * The form is read first, so any pending edit counts toward the comparison. Equal JSON falls
     * through to the base behavior. Otherwise the discard dialog is shown and true is returned to
     * mark the event as handled.
     */
    override fun finishOnHome(): Boolean {
        readFormIntoFolderPair()

        if (viewModel.initialJson != viewModel.folderPair.toJson()) {
            DiscardChangesDialog().show(this.supportFragmentManager, null)
            return true
        }

        return super.finishOnHome()
    }

    /**
     * Shows or hides the message and both pattern fields together and switches the button label,
     * keeping the toggle and the fields in step.
     */
    private fun setNamePatternsVisible(visible: Boolean) {
        binding.useNamePatternsMessage.visibility = if (visible) View.VISIBLE else View.GONE
        binding.includeNamePatternsInputLayout.visibility =
            if (visible) View.VISIBLE else View.GONE
        binding.excludeNamePatternsInputLayout.visibility =
            if (visible) View.VISIBLE else View.GONE
        binding.configureNamePatterns.setText(if (visible) R.string.hide_name_patterns else R.string.configure_name_patterns)
    }

    /**
     * Copies every form control into viewModel.folderPair. It is called before a save, before
     * state saving and before the dirty check. A blank or whitespace-only name is stored as null.
     */
    private fun readFormIntoFolderPair() {
        val name = binding.folderPairName.text.toString().trim { it <= ' ' }
        viewModel.folderPair.name = if (name.isEmpty()) null else name

        // The spinner position is mapped with the same writability flag that was used to build its
        // adapter.
        val index = binding.syncMethodSpinner.getSelectedItemPosition()
        val syncMethod = SyncMethod.fromIndex(index, !viewModel.isUnwriteable)
        viewModel.folderPair.syncMethod = syncMethod

        // The wait time applies only to the two delete methods; every other method stores 0.
        if (syncMethod == SyncMethod.UPLOAD_THEN_DELETE || syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
            if (binding.waitBeforeDelete.isChecked) {
                // Which control holds the value depends on visibility. The spinner gives position
                // + 1 days, so position 2 gives 3 days; otherwise the custom field is parsed.
                if (binding.waitBeforeDeleteSpinner.visibility == View.VISIBLE) {
                    val selectedItemPosition = binding.waitBeforeDeleteSpinner.selectedItemPosition
                    // +1 because position == 0 corresponds to 1 day
                    viewModel.folderPair.waitBeforeDelete = TimeUnit.DAYS.toMillis((selectedItemPosition + 1).toLong())
                } else if (binding.waitBeforeDeleteDays.visibility == View.VISIBLE) {
                    try {
                        val days = binding.waitBeforeDeleteDays.text.toString().toInt()
                        viewModel.folderPair.waitBeforeDelete = TimeUnit.DAYS.toMillis(days.toLong())
                    } catch (e: NumberFormatException) {
                        // Default to some value
                        Logger2.e(
                            "Invalid value for waitBeforeDelete: {}",
                            binding.waitBeforeDeleteDays.text.toString(), e
                        )
                        // An empty or non-numeric field, such as "", falls back to 8 days, the
                        // same value the custom field is seeded with.
                        viewModel.folderPair.waitBeforeDelete = TimeUnit.DAYS.toMillis(8)
                    }
                }
            } else {
                viewModel.folderPair.waitBeforeDelete = 0
            }
        } else {
            viewModel.folderPair.waitBeforeDelete = 0
        }

        viewModel.folderPair.excludeHiddenFiles = binding.excludeHiddenFiles.isChecked
        viewModel.folderPair.excludeSubdirs = binding.excludeSubdirs.isChecked
        viewModel.folderPair.deleteEmptySubdirs = binding.deleteEmptySubdirs.isChecked
        viewModel.folderPair.remotePermanentDelete = binding.remotePermanentDelete.isChecked

        if (binding.useNamePatterns.isChecked) {
            viewModel.folderPair.includeNamePatterns = binding.includeNamePatterns.text.toString().trim()
            viewModel.folderPair.excludeNamePatterns = binding.excludeNamePatterns.text.toString().trim()
        } else {
            viewModel.folderPair.includeNamePatterns = null
            viewModel.folderPair.excludeNamePatterns = null
        }

        // The expanded state is inferred from the message view, which setNamePatternsVisible
        // toggles together with the fields.
        viewModel.usesNamePatterns = binding.useNamePatternsMessage.visibility == View.VISIBLE
        viewModel.folderPair.overrideSyncOptions = !binding.useDefaultSyncOptions.isChecked
        // Per-pair sync options are read only when overriding is allowed; otherwise the stored
        // option values are left as they were.
        if (viewModel.folderPair.canOverrideSyncOptions()) {
            viewModel.folderPair.uploadSizeLimit = readFileSizeLimit(binding.fileSizeLimitsWifiUpload)
            viewModel.folderPair.downloadSizeLimit = readFileSizeLimit(binding.fileSizeLimitsWifiDownload)
            viewModel.folderPair.setUsesDefaultLimits3g(binding.usesDefaultLimits3g.isChecked)
            // While default cellular limits are in use, the stored 3g limits are not overwritten.
            if (!binding.usesDefaultLimits3g.isChecked) {
                viewModel.folderPair.uploadSizeLimit3g = readFileSizeLimit(binding.fileSizeLimits3gUpload)
                viewModel.folderPair.downloadSizeLimit3g = readFileSizeLimit(binding.fileSizeLimits3gDownload)
            }
            viewModel.folderPair.autosyncEnabled = binding.autosyncEnabled.isChecked
            viewModel.folderPair.autosyncNetworkType =
                if (binding.autosyncNetworkType.selectedItemPosition <= 0) 0 else 1
            // The allowlist is only ever cleared here. Its contents come from the Wi-Fi selector
            // result, which writes the pair directly.
            if (!binding.autosyncOnlySelectedWifis.isChecked) {
                viewModel.folderPair.autosyncWifiAllowlist = arrayOf<String>()
            }
            viewModel.folderPair.autosync3gRoaming = binding.autosync3gRoaming.isChecked
            viewModel.folderPair.autosyncChargingOnly = binding.autosyncCharging.isChecked
            viewModel.folderPair.autosyncMinBat = readBatteryLevel()
            viewModel.folderPair.instantUploadEnabled = binding.instantUpload.isChecked
        }
        viewModel.folderPair.enabled = binding.folderPairEnabled.isChecked
    }

    /**
     * Maps the spinner position into R.array.fileSizeLimits. That array must list its values in
     * the same order as the displayed file_size_limits_spinner array.
     */
    private fun readFileSizeLimit(spinner: Spinner): Long {
        val index = spinner.getSelectedItemPosition()
        val limits = resources.getStringArray(R.array.fileSizeLimits)
        return limits[index].toLong()
    }

    /**
     * Another saved pair counts as a duplicate when the local folder, remote folder and account id
     * all match; TextUtils.equals treats two nulls as equal. The pair's own id is skipped, so
     * re-saving an existing pair does not flag itself.
     */
    private val isDuplicateFolderPair: Boolean
        get() {
            // Check duplicate folder pair
            val localFolder = viewModel.folderPair.localFolder
            val remoteFolder = viewModel.folderPair.remoteFolder
            val remoteAccountId = viewModel.folderPair.remoteAccountId

            val folderPairs = FolderPair.getAll()
            for (fp in folderPairs) {
                if (viewModel.folderPair.id == fp.id) {
                    // Skip itself if the folder pair is saved
                    continue
                }

                if (TextUtils.equals(localFolder, fp.localFolder)
                    && TextUtils.equals(remoteFolder, fp.remoteFolder)
                    && TextUtils.equals(remoteAccountId, fp.remoteAccountId)
                ) {
                    return true
                }
            }

            return false
        }


    /**
     * Stores the chosen path, clears the cached resolved path so it is computed again, and
     * refreshes the field. A null path is stored as an empty string.
     */
    private fun onLocalFolderPicked(o: ActivityResult) {
        if (o.getResultCode() == RESULT_OK && o.getData() != null) {
            val resultIntent = o.getData()
            val folder = resultIntent?.getStringExtra("selectedDir")

            viewModel.folderPair.localFolder = folder ?: ""
            viewModel.folderPair.resolvedLocalPath = null

            val inputType = StorageUtils.getVolumeFlags(folder)
            EditTextUtils.setInputType(binding.localFolder, inputType, 0)
            binding.localFolder.setText(StorageUtils.abbreviatePath(folder))
            binding.localFolder.error = null
            binding.localFolderError.visibility = View.GONE
            // The method list is rebuilt because the new folder may change writability. The
            // current method is decoded with the old isUnwriteable before the call recomputes it,
            // then selected again in the new list through indexOf.
            setupSyncMethodSpinner(
                SyncMethod.fromIndex(
                    binding.syncMethodSpinner.getSelectedItemPosition(),
                    !viewModel.isUnwriteable
                )
            )


            // The duplicate check runs again, since a new local folder can create or clear a
            // clash.
            binding.folderPairAlreadyConfiguredError.visibility =
                if (isDuplicateFolderPair) View.VISIBLE else View.GONE
        }
    }

    /**
     * Mirrors the local handler and also records the account id the chooser returned, since a
     * remote folder belongs to a specific account.
     */
    private fun onRemoteFolderPicked(o: ActivityResult) {
        if (o.getResultCode() == RESULT_OK && o.getData() != null) {
            val resultIntent = o.getData()
            val folder = resultIntent!!.getStringExtra("selectedDir")

            viewModel.folderPair.remoteFolder = folder ?: ""
            viewModel.folderPair.resolvedRemotePath = null

            val remoteAccountId = resultIntent.getStringExtra("currentAccountId")
            viewModel.folderPair.remoteAccountId = remoteAccountId

            binding.remoteFolder.setText(viewModel.folderPair.remoteFolderDisplayName)

            val remoteAccount = viewModel.folderPair.remoteAccount

            val isRemote = remoteAccount != null && remoteAccount.supportsPermanentDelete()
            // Permanent delete is reset to unchecked whenever the remote folder changes. It is
            // shown only for accounts that support it, under two-way, upload-mirror or
            // download-then-delete. This check uses the pair's stored syncMethod rather than the
            // spinner.
            binding.remotePermanentDelete.isChecked = false
            binding.remotePermanentDelete.visibility = if (isRemote
                && (viewModel.folderPair.syncMethod === SyncMethod.TWO_WAY
                        || viewModel.folderPair.syncMethod === SyncMethod.UPLOAD_MIRROR
                        || viewModel.folderPair.syncMethod === SyncMethod.DOWNLOAD_THEN_DELETE)
            ) View.VISIBLE else View.GONE

            if (isRemote) {
                if (remoteAccount!!.type == "GoogleDrive") {
                    binding.remotePermanentDelete.setText(R.string.google_drive_permanent_delete)
                } else if (remoteAccount.type == "OneDrive") {
                    binding.remotePermanentDelete.setText(R.string.onedrive_permanent_delete)
                }
            }

            binding.remoteAccountName.setText(
                StringTemplate.of(this, R.string.remote_account_name)
                    .set("cloud_name", remoteAccount!!.name)
                    .build()
            )

            val inputType = remoteAccount.iconResId
            EditTextUtils.setInputType(binding.remoteFolder, inputType, 0)

            binding.remoteFolder.error = null
            binding.remoteFolderError.visibility = View.GONE

            // The duplicate warning is refreshed for the new remote folder and account.
            binding.folderPairAlreadyConfiguredError.visibility =
                if (isDuplicateFolderPair) View.VISIBLE else View.GONE
        }
    }

    /**
     * Refreshes the rows that depend on the sync method. For methods without delete, it also
     * resets the wait controls and sets the pair's waitBeforeDelete to 0. It is called on a
     * spinner change, on the 3g defaults toggle and once in onCreate.
     */
    private fun updateSyncMethodVisibility(syncMethod: SyncMethod) {
        var cloudAccount: CloudAccount? = null
        // Without a remote folder no account is consulted, so permanent delete stays hidden.
        if (!TextUtils.isEmpty(viewModel.folderPair.remoteFolder)) {
            cloudAccount = viewModel.folderPair.remoteAccount
        }

        binding.remotePermanentDelete.visibility = if (cloudAccount != null && cloudAccount.supportsPermanentDelete()
            && (syncMethod === SyncMethod.TWO_WAY || syncMethod === SyncMethod.UPLOAD_MIRROR
                    || syncMethod === SyncMethod.DOWNLOAD_THEN_DELETE)
        ) View.VISIBLE else View.GONE

        if (syncMethod === SyncMethod.UPLOAD_THEN_DELETE || syncMethod === SyncMethod.DOWNLOAD_THEN_DELETE) {
            binding.waitBeforeDelete.visibility = View.VISIBLE

            val waitBeforeDelete = viewModel.folderPair.waitBeforeDelete
            binding.waitBeforeDelete.setChecked(waitBeforeDelete > 0)
            if (waitBeforeDelete > 0) {
                // Milliseconds are truncated to whole days and raised to at least 1. Three days
                // selects spinner position 2, twelve hours becomes 1 day at position 0, and ten
                // days puts "10" in the custom field.
                var days = TimeUnit.MILLISECONDS.toDays(viewModel.folderPair.waitBeforeDelete)
                days = Math.max(days, 1) // At least 1 day
                binding.waitBeforeDeleteSpinner.visibility =
                    if (days <= 7) View.VISIBLE else View.GONE
                binding.waitBeforeDeleteDays.visibility = if (days > 7) View.VISIBLE else View.GONE
                binding.waitBeforeDeleteDaysUnitLabel.visibility =
                    if (days > 7) View.VISIBLE else View.GONE
                if (days <= 7) {
                    // -1 because position == 0 corresponds to 1 day
                    binding.waitBeforeDeleteSpinner.setSelection((days - 1).toInt())
                } else {
                    binding.waitBeforeDeleteDays.setText(days.toString())
                }
            } else {
                binding.waitBeforeDeleteSpinner.visibility = View.GONE
                binding.waitBeforeDeleteDays.visibility = View.GONE
                binding.waitBeforeDeleteDaysUnitLabel.visibility = View.GONE
            }
        } else {
            binding.waitBeforeDelete.visibility = View.GONE
            binding.waitBeforeDelete.setChecked(false)

            binding.waitBeforeDeleteSpinner.visibility = View.GONE
            binding.waitBeforeDeleteDays.visibility = View.GONE
            binding.waitBeforeDeleteDaysUnitLabel.visibility = View.GONE

            // The controls are reset to 1 day so that a later switch to a delete method does not
            // show a stale value.
            binding.waitBeforeDeleteSpinner.setSelection(0)
            binding.waitBeforeDeleteDays.setText("1")

            viewModel.folderPair.waitBeforeDelete = 0
        }

        // File size rows follow the direction: upload limits appear only when the method can
        // upload, download limits only when it can download. The 3g rows also require default
        // cellular limits to be off.
        val canUpload = syncMethod.canUpload()
        binding.fileSizeLimitsWifiUploadLabel.visibility =
            if (canUpload) View.VISIBLE else View.GONE
        binding.fileSizeLimitsWifiUpload.visibility = if (canUpload) View.VISIBLE else View.GONE

        val canDownload = syncMethod.canDownload()
        binding.fileSizeLimitsWifiDownloadLabel.visibility =
            if (canDownload) View.VISIBLE else View.GONE
        binding.fileSizeLimitsWifiDownload.visibility =
            if (canDownload) View.VISIBLE else View.GONE

        binding.fileSizeLimits3gUploadLabel.visibility =
            if (canUpload && !binding.usesDefaultLimits3g.isChecked) View.VISIBLE else View.GONE
        binding.fileSizeLimits3gUpload.visibility =
            if (canUpload && !binding.usesDefaultLimits3g.isChecked) View.VISIBLE else View.GONE
        binding.fileSizeLimits3gDownloadLabel.visibility =
            if (canDownload && !binding.usesDefaultLimits3g.isChecked) View.VISIBLE else View.GONE
        binding.fileSizeLimits3gDownload.visibility =
            if (canDownload && !binding.usesDefaultLimits3g.isChecked) View.VISIBLE else View.GONE
    }

    /**
     * Passes the current effective allowlist only when it is non-empty, so otherwise the selector
     * starts with nothing preselected. wifiSelectorLauncher in setupViews handles the result.
     */
    private fun openWifiSelector() {
        val intent = Intent(this, WifiSelectorActivity::class.java)
        val wifis = viewModel.folderPair.effectiveWifiAllowlist()
        if (wifis.isNotEmpty()) {
            intent.putExtra("com.cylenex.selectedWifis", wifis)
        }

        wifiSelectorLauncher.launch(intent)
    }

    /**
     * Decides whether the local folder is writable and builds the matching method list. An empty
     * path, an unreadable folder, or a path that ExternalStorage reports as unwriteable each
     * selects the download-only list and shows the warning.
     */
    private fun setupSyncMethodSpinner(syncMethod: SyncMethod) {
        val localPath = viewModel.folderPair.localFolder
        viewModel.isUnwriteable = TextUtils.isEmpty(localPath)
            || !StorageFile(localPath).isFolderReadable()
            || ExternalStorage.isUnwriteable(localPath)

        binding.unwriteableFolderError.visibility =
            if (viewModel.isUnwriteable) View.VISIBLE else View.GONE

        val adapter = ArrayAdapter.createFromResource(
            this,
            if (viewModel.isUnwriteable) R.array.sync_methods_download else R.array.sync_methods_local,
            R.layout.spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        binding.syncMethodSpinner.adapter = adapter
        // The requested method is looked up in whichever list was just chosen.
        val selectedItemPosition = SyncMethod.indexOf(syncMethod, !viewModel.isUnwriteable)
        binding.syncMethodSpinner.setSelection(selectedItemPosition)
    }

    /**
     * Opens the local chooser at the current folder; currentDirExist is true for an empty path or
     * a readable folder. The remote folder's last path segment, after stripSpacePrefix, is offered
     * as a default name for a new folder.
     */
    private fun openLocalDirChooser() {
        var localFolder = viewModel.folderPair.localFolder
        if (TextUtils.isEmpty(localFolder)) {
            localFolder = ""
        }

        val intent = Intent(this, LocalDirChooser::class.java)
        intent.putExtra("currentDir", localFolder)
        intent.putExtra(
            "currentDirExist",
            TextUtils.isEmpty(localFolder) || StorageFile(localFolder).isFolderReadable()
        )

        val remoteFolder = viewModel.folderPair.remoteFolder
        if (!TextUtils.isEmpty(remoteFolder)) {
            val fullRemoteFolder = CloudPathHelper.stripSpacePrefix(remoteFolder)
            val base = File(fullRemoteFolder).getName()
            if (base.isNotEmpty()) {
                intent.putExtra("defaultNewFolderName", base)
            }
        }

        selectLocalFolderLauncher.launch(intent)
    }

    /**
     * Selects the first entry, the last excluded, whose value is at most level, in array order.
     * With entries 80, 50, 20 and a final one, a level of 60 picks 50 at index 1. A level of 0 or
     * less, or no match, picks the last entry.
     */
    private fun setBatteryLevelSelection(level: Int) {
        val autosyncBatteryLevels = resources.getStringArray(R.array.autosyncBatteryLevels)
        if (level > 0) {
            for (i in 0..<autosyncBatteryLevels.size - 1) {
                if (autosyncBatteryLevels[i].toInt() <= level) {
                    binding.batteryLevelSpinner.setSelection(i)
                    return
                }
            }
        }
        binding.batteryLevelSpinner.setSelection(autosyncBatteryLevels.size - 1)
    }

    /**
     * Selects the first entry, the last excluded, whose value is at least limit. With entries 10,
     * 50, 100 and a final one, a limit of 30 picks 50 at index 1, while 500 finds no match. Zero,
     * negative or unmatched limits select the last entry.
     */
    private fun selectFileSizeLimit(spinner: Spinner, limit: Long) {
        val limits = resources.getStringArray(R.array.fileSizeLimits)
        if (limit > 0) {
            for (i in 0..<limits.size - 1) {
                if (limits[i].toLong() >= limit) {
                    spinner.setSelection(i)
                    return
                }
            }
        }
        spinner.setSelection(limits.size - 1)
    }

    /**
     * Opens the remote chooser. The account and current directory are passed only when a remote
     * folder is set, while currentDirExist is always passed. The local folder's name is offered as
     * the default name for a new folder.
     */
    private fun openRemoteDirChooser() {
        val intent = Intent(this, RemoteDirChooser::class.java)
        val remoteFolder = viewModel.folderPair.remoteFolder
        if (!TextUtils.isEmpty(remoteFolder)) {
            intent.putExtra("currentAccountId", viewModel.folderPair.remoteAccountId)
            intent.putExtra("currentDir", remoteFolder)
        }
        intent.putExtra("currentDirExist", viewModel.remoteFolderExists)

        val localFolder = viewModel.folderPair.localFolder
        if (!TextUtils.isEmpty(localFolder)) {
            val base = File(localFolder).getName()
            if (base.isNotEmpty()) {
                intent.putExtra("defaultNewFolderName", base)
            }
        }

        selectRemoteFolderLauncher.launch(intent)
    }

    /**
     * Reads the battery threshold by spinner position from R.array.autosyncBatteryLevels, which
     * must line up index by index with the displayed battery_levels_spinner array.
     */
    private fun readBatteryLevel(): Int {
        val autosyncBatteryLevels = resources.getStringArray(R.array.autosyncBatteryLevels)
        val selectedItemPosition = binding.batteryLevelSpinner.getSelectedItemPosition()
        return autosyncBatteryLevels[selectedItemPosition].toInt()
    }

    /**
     * Each size spinner gets its own adapter and starts on the last entry, the same entry
     * selectFileSizeLimit uses for zero or unmatched limits.
     */
    private fun setupFileSizeSpinner(spinner: Spinner) {
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.file_size_limits_spinner,
            R.layout.spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        // Select the last entry
        spinner.setSelection(adapter.count - 1)
    }

    private fun setupBatterySpinner() {
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.battery_levels_spinner,
            R.layout.spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.batteryLevelSpinner.adapter = adapter
        // Starts in the middle of the list until populateFromFolderPair applies the pair's value.
        binding.batteryLevelSpinner.setSelection(adapter.count / 2)
    }

    /**
     * Builds the sync-option spinners and listeners. It runs once in onCreate before
     * populateFromFolderPair, which needs the adapters in place to select values.
     */
    private fun setupViews() {
        setupFileSizeSpinner(binding.fileSizeLimitsWifiUpload)
        setupFileSizeSpinner(binding.fileSizeLimitsWifiDownload)
        setupFileSizeSpinner(binding.fileSizeLimits3gUpload)
        setupFileSizeSpinner(binding.fileSizeLimits3gDownload)
        setupBatterySpinner()

        val adapter = ArrayAdapter.createFromResource(
            this, R.array.autosync_network_types, R.layout.spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.autosyncNetworkType.adapter = adapter

        val activity = this

        val defaultSyncOptionsMessage = getString(R.string.default_sync_options_message_html)
        // The link inside the message opens SettingsActivity.
        LinkTextHelper.setHtmlWithLink(
            binding.defaultSyncOptionsMessage,
            defaultSyncOptionsMessage
        ) {
            val intent = Intent(activity, SettingsActivity::class.java)
            activity.startActivity(intent)
        }

        // Unchecking switches to per-pair options: overrideSyncOptions is set at once, and the
        // form is refilled from the pair's effective values so the controls start from what the
        // pair would otherwise use. Checking hides the group and shows the message only if this
        // checkbox is itself visible, which it is not without pro.
        binding.useDefaultSyncOptions.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                binding.defaultSyncOptionsMessage.setVisibility(if (binding.useDefaultSyncOptions.visibility == View.VISIBLE) View.VISIBLE else View.GONE)
                binding.syncOptionsGroup.visibility = View.GONE
            } else {
                binding.defaultSyncOptionsMessage.setVisibility(View.GONE)
                binding.syncOptionsGroup.visibility = View.VISIBLE

                viewModel.folderPair.overrideSyncOptions = true
                activity.populateFromFolderPair()
                activity.updateSyncOptionsVisibility()
            }
        }

        // Toggling default cellular limits runs updateSyncMethodVisibility again to show or hide
        // the 3g size rows for the current method.
        binding.usesDefaultLimits3g.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            updateSyncMethodVisibility(
                SyncMethod.fromIndex(
                    binding.syncMethodSpinner.getSelectedItemPosition(),
                    !viewModel.isUnwriteable
                )
            )
        }

        binding.autosyncNetworkType.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                binding.autosync3gRoaming.visibility =
                    if (position == 1) View.VISIBLE else View.GONE
                // Selecting a network type without cellular clears the roaming option.
                if (position != 1) {
                    binding.autosync3gRoaming.setChecked(false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.autosyncOnlySelectedWifis.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            binding.autosyncSelectedWifis.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
        }

        // Launches the selector only on a click that checks the box; the checked-change listener
        // above only toggles the list's visibility.
        binding.autosyncOnlySelectedWifis.setOnClickListener { v: View? ->
            if (binding.autosyncOnlySelectedWifis.isChecked) {
                activity.openWifiSelector()
            }
        }

        // The battery threshold matters only when charging is not required, so its group is hidden
        // while charging-only is on.
        binding.autosyncCharging.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            binding.autosyncBatteryLevelGroup.visibility = if (!isChecked) View.VISIBLE else View.GONE
        }

        binding.autosyncEnabled.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            activity.updateSyncOptionsVisibility()
        }

        // On OK, the returned Wi-Fi names, or an empty array when none came back, are written into
        // the pair and the form is refilled so the list text updates. A cancel keeps the previous
        // list.
        wifiSelectorLauncher = registerForActivityResult(StartActivityForResult())
        { result: ActivityResult ->
            if (result.getResultCode() == RESULT_OK) {
                val resultIntent = result.getData()
                val wifis = resultIntent?.getStringArrayExtra("com.cylenex.selectedWifis")
                viewModel.folderPair.autosyncWifiAllowlist = wifis ?: arrayOf<String>()
                activity.populateFromFolderPair()
            }
        }
    }

    /**
     * Every autosync sub-option is shown only while autosync is enabled. Roaming also needs
     * network type position 1, and the battery group also needs charging-only to be off.
     */
    private fun updateSyncOptionsVisibility() {
        binding.autosyncOnlySelectedWifis.visibility =
            if (binding.autosyncEnabled.isChecked) View.VISIBLE else View.GONE
        binding.autosyncNetworkType.visibility =
            if (binding.autosyncEnabled.isChecked) View.VISIBLE else View.GONE
        binding.autosyncSelectedWifis.visibility =
            if (binding.autosyncEnabled.isChecked && binding.autosyncOnlySelectedWifis.isChecked) View.VISIBLE else View.GONE
        binding.autosync3gRoaming.visibility =
            if (binding.autosyncEnabled.isChecked && binding.autosyncNetworkType.getSelectedItemPosition() == 1) View.VISIBLE else View.GONE
        binding.autosyncCharging.visibility =
            if (binding.autosyncEnabled.isChecked) View.VISIBLE else View.GONE
        binding.autosyncBatteryLevelGroup.visibility =
            if (binding.autosyncEnabled.isChecked && !binding.autosyncCharging.isChecked) View.VISIBLE else View.GONE
        binding.instantUpload.visibility =
            if (binding.autosyncEnabled.isChecked) View.VISIBLE else View.GONE
    }

    /**
     * Pushes the pair's effective values into the sync-option controls. It runs after setup, after
     * overriding is turned on and after a Wi-Fi selection. Setting checkbox states here fires
     * their listeners.
     */
    private fun populateFromFolderPair() {
        selectFileSizeLimit(binding.fileSizeLimitsWifiUpload, viewModel.folderPair.effectiveUploadSizeLimit())
        selectFileSizeLimit(binding.fileSizeLimitsWifiDownload, viewModel.folderPair.effectiveDownloadSizeLimit())
        selectFileSizeLimit(binding.fileSizeLimits3gUpload, viewModel.folderPair.effectiveUploadSizeLimit3g())
        selectFileSizeLimit(binding.fileSizeLimits3gDownload, viewModel.folderPair.effectiveDownloadSizeLimit3g())
        binding.usesDefaultLimits3g.setChecked(viewModel.folderPair.usesDefaultLimits3g())

        val useCellular = viewModel.folderPair.effectiveNetworkType() == 1
        // A network type of 1 selects position 1; any other value selects position 0.
        binding.autosyncNetworkType.setSelection(if (useCellular) 1 else 0)

        val selectedWifis = viewModel.folderPair.effectiveWifiAllowlist()
        if (selectedWifis.isNotEmpty()) {
            binding.autosyncOnlySelectedWifis.setChecked(true)
            binding.autosyncSelectedWifis.setVisibility(View.VISIBLE)
            val selectedWifiText = TextUtils.join(", ", selectedWifis)
            // Wi-Fi names are HTML-escaped before they go into the link markup, so a name
            // containing < or & shows literally. The bold change link opens the selector again.
            val text =
                "<b><a href=\"#\">(" + getString(R.string.change) + ")</a></b> " + Html.escapeHtml(
                    selectedWifiText
                )
            LinkTextHelper.setHtmlWithLink(binding.autosyncSelectedWifis, text) {
                this@FolderPairEditActivity.openWifiSelector()
            }
        } else {
            binding.autosyncOnlySelectedWifis.setChecked(false)
            binding.autosyncSelectedWifis.setVisibility(View.GONE)
        }

        binding.autosync3gRoaming.setChecked(viewModel.folderPair.effectiveAutosync3gRoaming())
        binding.autosyncCharging.setChecked(viewModel.folderPair.effectiveChargingOnly())

        setBatteryLevelSelection(viewModel.folderPair.effectiveMinBattery())
        binding.autosyncEnabled.setChecked(viewModel.folderPair.effectiveAutosyncEnabled())
        binding.instantUpload.setChecked(viewModel.folderPair.effectiveInstantUploadEnabled())
    }

    /**
     * Shown by finishOnHome when the form differs from the snapshot. Discard finishes the host
     * activity without setting a result, and Cancel only dismisses the dialog.
     */
    class DiscardChangesDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = MaterialAlertDialogBuilder(requireContext())
            builder.setTitle(R.string.folder_pair_title)
                .setMessage(R.string.discard_changes_message)
                .setPositiveButton(R.string.discard) { d: DialogInterface?, i: Int -> requireActivity().finish() }
                .setNegativeButton(R.string.cancel, null)

            return builder.create()
        }
    }

    companion object {
        /**
         * Result code for removal, distinct from the 101 that saveFolderPair returns.
         */
        const val RESULT_DELETE: Int = 102
    }
}
