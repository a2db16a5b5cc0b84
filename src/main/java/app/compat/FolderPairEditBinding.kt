/*
 * Holds every view of the folder pair edit form, each looked up once by id when the binding is
 * built. On each bind it copies a small set of FolderPair values into the form. Setting folderPair
 * or systemTopInset marks the binding dirty through IdBinding, so the values reach the views on
 * the next binding pass rather than at once. bind fills only the name, both folder texts, the
 * enabled, hidden-files, subfolder and permanent-delete switches, and the two pattern texts. It
 * leaves every spinner, size-limit, wifi and battery view as it is.
 */
package app.compat

import android.view.View
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.StorageUtils

/** folder_pair_edit: the folder pair form; [folderPair] fills the fields the activity does not set itself. */
class FolderPairEditBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    /**
     * find asserts non-null, so building the binding fails at once if the layout lacks any of
     * these ids.
     */
    val folderPairName: TextView = find(R.id.folderPairName)
    val folderPairHelpText: TextView = find(R.id.folderPairHelpText)
    val remoteAccountName: TextView = find(R.id.remoteAccountName)
    val remoteFolder: TextView = find(R.id.remoteFolder)
    val localFolder: TextView = find(R.id.localFolder)
    val waitBeforeDeleteDays: TextView = find(R.id.waitBeforeDeleteDays)
    val waitBeforeDeleteDaysUnitLabel: TextView = find(R.id.waitBeforeDeleteDaysUnitLabel)
    val configureNamePatterns: TextView = find(R.id.configureNamePatterns)
    val includeNamePatterns: TextView = find(R.id.includeNamePatterns)
    val excludeNamePatterns: TextView = find(R.id.excludeNamePatterns)
    val useNamePatternsMessage: TextView = find(R.id.useNamePatternsMessage)
    val defaultSyncOptionsMessage: TextView = find(R.id.defaultSyncOptionsMessage)
    val folderPairAlreadyConfiguredError: TextView = find(R.id.folderPairAlreadyConfiguredError)
    val fileSizeLimitsWifiUploadLabel: TextView = find(R.id.fileSizeLimitsWifiUploadLabel)
    val fileSizeLimitsWifiDownloadLabel: TextView = find(R.id.fileSizeLimitsWifiDownloadLabel)
    val fileSizeLimits3gUploadLabel: TextView = find(R.id.fileSizeLimits3gUploadLabel)
    val fileSizeLimits3gDownloadLabel: TextView = find(R.id.fileSizeLimits3gDownloadLabel)
    val autosyncSelectedWifis: TextView = find(R.id.autosyncSelectedWifis)
    val localFolderError: TextView = find(R.id.localFolderError)
    val remoteFolderError: TextView = find(R.id.remoteFolderError)
    val unwriteableFolderError: TextView = find(R.id.unwriteableFolderError)
    val remotePermanentDelete: CompoundButton = find(R.id.remotePermanentDelete)
    val waitBeforeDelete: CompoundButton = find(R.id.waitBeforeDelete)
    val excludeSubdirs: CompoundButton = find(R.id.excludeSubdirs)
    val deleteEmptySubdirs: CompoundButton = find(R.id.deleteEmptySubdirs)
    val useNamePatterns: CompoundButton = find(R.id.useNamePatterns)
    val useDefaultSyncOptions: CompoundButton = find(R.id.useDefaultSyncOptions)
    val folderPairEnabled: CompoundButton = find(R.id.folderPairEnabled)
    val excludeHiddenFiles: CompoundButton = find(R.id.excludeHiddenFiles)
    val usesDefaultLimits3g: CompoundButton = find(R.id.usesDefaultLimits3g)
    val autosyncEnabled: CompoundButton = find(R.id.autosyncEnabled)
    val autosyncOnlySelectedWifis: CompoundButton = find(R.id.autosyncOnlySelectedWifis)
    val autosync3gRoaming: CompoundButton = find(R.id.autosync3gRoaming)
    val autosyncCharging: CompoundButton = find(R.id.autosyncCharging)
    val instantUpload: CompoundButton = find(R.id.instantUpload)
    /**
     * bind never sets a selection on any of these spinners, so whatever position they hold is
     * kept.
     */
    val waitBeforeDeleteSpinner: Spinner = find(R.id.waitBeforeDeleteSpinner)
    val syncMethodSpinner: Spinner = find(R.id.syncMethodSpinner)
    val fileSizeLimitsWifiUpload: Spinner = find(R.id.fileSizeLimitsWifiUpload)
    val fileSizeLimitsWifiDownload: Spinner = find(R.id.fileSizeLimitsWifiDownload)
    val fileSizeLimits3gUpload: Spinner = find(R.id.fileSizeLimits3gUpload)
    val fileSizeLimits3gDownload: Spinner = find(R.id.fileSizeLimits3gDownload)
    val autosyncNetworkType: Spinner = find(R.id.autosyncNetworkType)
    val batteryLevelSpinner: Spinner = find(R.id.batteryLevelSpinner)
    val includeNamePatternsInputLayout: View = find(R.id.includeNamePatternsInputLayout)
    val excludeNamePatternsInputLayout: View = find(R.id.excludeNamePatternsInputLayout)
    val defaultSyncOptionsDivider: View = find(R.id.defaultSyncOptionsDivider)
    val autosyncBatteryLevelGroup: View = find(R.id.autosyncBatteryLevelGroup)
    val syncOptionsGroup: View = find(R.id.syncOptionsGroup)

    /**
     * Setting null schedules a rebind that changes nothing, because bind returns early without a
     * pair.
     */
    var folderPair: FolderPair? = null
        set(value) { field = value; changed() }

    /** Icon of the local folder field while its folder is on no known volume. */
    var systemTopInset = 0
        set(value) { field = value; changed() }

    override fun bind() {
        val pair = folderPair ?: return
        folderPairName.text = pair.name
        // The shown local path is abbreviated; the FolderPair keeps the full path.
        localFolder.text = StorageUtils.abbreviatePath(pair.localFolder)
        // An empty local folder passes 0 instead of volume flags, so getVolumeFlags is never
        // called with an empty path; systemTopInset goes through as the third argument.
        EditTextUtils.setInputType(localFolder, if (pair.localFolder.isEmpty()) 0 else StorageUtils.getVolumeFlags(pair.localFolder), systemTopInset)
        remoteFolder.text = pair.remoteFolderDisplayName
        folderPairEnabled.isChecked = pair.enabled
        // Comparing with true makes a null value show as unchecked; the other switches take their
        // flags directly.
        excludeHiddenFiles.isChecked = pair.excludeHiddenFiles == true
        excludeSubdirs.isChecked = pair.excludeSubdirs
        deleteEmptySubdirs.isChecked = pair.deleteEmptySubdirs
        remotePermanentDelete.isChecked = pair.remotePermanentDelete
        // The pattern texts are shown exactly as stored, with no splitting or trimming.
        includeNamePatterns.text = pair.includeNamePatterns
        excludeNamePatterns.text = pair.excludeNamePatterns
    }
}
