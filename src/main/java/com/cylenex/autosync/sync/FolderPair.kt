/*
 * Holds the settings of one pairing between a local folder and a folder on a cloud account, and
 * turns them into per-file sync decisions. Fields marked @Expose are stored together as one JSON
 * array under PREF_SYNC_FOLDERS. The companion reads that array afresh on every lookup, so changes
 * to a returned instance stay in memory until savePairs writes the list back; savePairs also
 * cancels a running sync and restarts monitoring and scheduling. Paths are mapped by stripping the
 * pair's folder prefix without regard to case, and the hidden-file, include and exclude patterns
 * are tested against that relative path. Each effective* method returns the pair's own value only
 * when canOverrideSyncOptions holds, and the global setting otherwise.
 */
package com.cylenex.autosync.sync

import android.text.TextUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.cylenex.autosync.monitor.MonitoringService
import com.cylenex.autosync.util.SystemInfo
import app.compat.AppContext
import app.compat.CloudAccount
import app.compat.FolderPairRegistry
import app.compat.GlobMatcher
import app.compat.Logger2
import app.compat.StorageFile
import java.io.File
import java.util.Locale
import kotlin.math.abs

/**
 * The account only seeds remoteAccountType and remoteAccountId; passing null leaves both null,
 * which is how the companion's factory methods build instances for Gson to fill.
 */
class FolderPair(account: CloudAccount?) {

    /**
     * Taken from the companion counter at construction, so every new instance advances lastId,
     * including one Gson creates before writing the stored id from the JSON over this field.
     */
    @Expose
    @SerializedName("id")
    val id: Long = ++lastId

    @Expose
    @SerializedName("name")
    var name: String? = null

    /**
     * The JVM getter is renamed so it does not clash with the explicit getLocalFolder() below,
     * which returns the folder with a trailing separator rather than this raw value.
     */
    @Expose
    @SerializedName("localFolder")
    @get:JvmName("localFolderValue")
    var localFolder: String = ""

    @Expose
    @SerializedName("remoteAccountType")
    var remoteAccountType: String? = account?.type

    @Expose
    @SerializedName("remoteAccountId")
    var remoteAccountId: String? = account?.id

    @Expose
    @SerializedName("remoteFolder")
    var remoteFolder: String = ""

    /**
     * Renamed for the same reason as localFolder: getSyncMethod() is declared explicitly further
     * down.
     */
    @Expose
    @SerializedName("syncMethod")
    @get:JvmName("syncMethodValue")
    var syncMethod: SyncMethod = SyncMethod.TWO_WAY

    @Expose
    @SerializedName("waitBeforeDelete")
    @get:JvmName("waitBeforeDeleteValue")
    var waitBeforeDelete: Long = 0

    /**
     * Null means "use the global skip-hidden setting"; resolveExcludeHiddenFiles fills the value
     * in on first use, and the loaders call it so loaded pairs never keep null.
     */
    @Expose
    @SerializedName("excludeHiddenFiles")
    var excludeHiddenFiles: Boolean? = true

    @Expose
    @SerializedName("excludeSubdirs")
    var excludeSubdirs: Boolean = false

    @Expose
    @SerializedName("deleteEmptySubdirs")
    var deleteEmptySubdirs: Boolean = false

    @Expose
    @SerializedName("remotePermanentDelete")
    @get:JvmName("remotePermanentDeleteValue")
    var remotePermanentDelete: Boolean = false

    @Expose
    @SerializedName("includeNamePatterns")
    var includeNamePatterns: String? = null

    @Expose
    @SerializedName("excludeNamePatterns")
    var excludeNamePatterns: String? = null

    /**
     * When on, and the ultimate flag from SystemInfo is set, the per-pair limits and autosync
     * options below take the place of the global settings.
     */
    @Expose
    @SerializedName("overrideSyncOptions")
    var overrideSyncOptions: Boolean = false
        set(value) {
            // Only the off-to-on transition copies values. The effective* calls run while the
            // backing field is still false, so each returns the global setting, and the pair
            // starts from what was in force instead of from the field defaults.
            if (!field && value) {
                uploadSizeLimit = effectiveUploadSizeLimit()
                downloadSizeLimit = effectiveDownloadSizeLimit()
                // Cleared rather than copied, so the mobile limits fall back to the general limits
                // just copied (see effectiveUploadSizeLimit3g).
                uploadSizeLimit3g = null
                downloadSizeLimit3g = null
                autosyncEnabled = effectiveAutosyncEnabled()
                instantUploadEnabled = effectiveInstantUploadEnabled()
                autosyncNetworkType = effectiveNetworkType()
                autosyncWifiAllowlist = effectiveWifiAllowlist()
                autosync3gRoaming = effectiveAutosync3gRoaming()
                autosyncChargingOnly = effectiveChargingOnly()
                autosyncMinBat = effectiveMinBattery()
            }
            // Assigned after the copies on purpose; assigning first would make the effective*
            // calls return the pair's own uncopied values. Gson writes the backing field directly,
            // so loading JSON never runs this setter.
            field = value
        }

    @Expose
    @SerializedName("uploadSizeLimit")
    var uploadSizeLimit: Long = 0

    @Expose
    @SerializedName("downloadSizeLimit")
    var downloadSizeLimit: Long = 0

    /**
     * Null means "no separate mobile limit": the effective 3g methods then use the general limit.
     * Both 3g fields null is what usesDefaultLimits3g reports.
     */
    @Expose
    @SerializedName("uploadSizeLimit3g")
    var uploadSizeLimit3g: Long? = null

    @Expose
    @SerializedName("downloadSizeLimit3g")
    var downloadSizeLimit3g: Long? = null

    @Expose
    @SerializedName("autosyncEnabled")
    var autosyncEnabled: Boolean = true

    @Expose
    @SerializedName("instantUploadEnabled")
    var instantUploadEnabled: Boolean = true

    /**
     * Same encoding effectiveNetworkType derives from the global preference: 1 when the preference
     * is "any", otherwise 0.
     */
    @Expose
    @SerializedName("autosyncNetworkType")
    var autosyncNetworkType: Int = 0

    /**
     * The alternate name lets JSON written under the older key still load; serialization always
     * writes the primary name.
     */
    @Expose
    @SerializedName(value = "autosyncWifiAllowlist", alternate = ["autosyncWifiWhitelist"])
    var autosyncWifiAllowlist: Array<String>? = null

    @Expose
    @SerializedName("autosync3gRoaming")
    var autosync3gRoaming: Boolean = false

    @Expose
    @SerializedName("autosyncChargingOnly")
    var autosyncChargingOnly: Boolean = false

    /**
     * Same default as the global PREF_AUTOSYNC_BATTERY_MIN read in effectiveMinBattery.
     */
    @Expose
    @SerializedName("autosyncMinBat")
    var autosyncMinBat: Int = 50

    @Expose
    @SerializedName("enabled")
    var enabled: Boolean = false

    // Transient fields (excluded from Gson serialization)
    @Transient
    var resolvedRemotePath: String? = null

    @Transient
    var resolvedLocalPath: String? = null

    @Transient
    private var syncSettings = SyncSettings.instanceLazy

    /**
     * Example: "/sdcard/DCIM" becomes "/sdcard/DCIM/", and "/sdcard/DCIM/" stays as is; the path
     * mapping below relies on this trailing separator.
     */
    val localFolderWithSeparator : String
        get() = if (localFolder.endsWith("/")) localFolder else "$localFolder/"

    /**
     * Renamed for the same reason as localFolder, to make room for the explicit
     * getRemoteFolderWithSeparator().
     */
    @get:JvmName("remoteFolderWithSeparatorValue")
    val remoteFolderWithSeparator : String
        get() = if (remoteFolder.endsWith("/")) remoteFolder else "$remoteFolder/"

    /**
     * Looked up by id on every access, so it turns null as soon as the account is no longer found;
     * getPairsWithValidAccount filters on exactly that.
     */
    val remoteAccount : CloudAccount?
        get()  = CloudAccount.findById(remoteAccountId)

    /**
     * A blank folder yields "". With exactly one account only the resolved path is shown; with two
     * or more the account name and a newline come first so pairs on different accounts can be told
     * apart.
     */
    val remoteFolderDisplayName: String
        get() {
            if (remoteFolder.isBlank()) {
                return ""
            }
            var prefix = ""
            var path = remoteFolder
            if (CloudAccount.count() > 0) {
                val account = CloudAccount.findById(remoteAccountId)
                if (account != null) {
                    if (CloudAccount.count() > 1) {
                        prefix = account.name + "\n"
                    }
                    // If no account matches the stored id, the raw remoteFolder is shown without
                    // the name prefix.
                    path = account.pathHelper.resolve(path)
                }
            }
            return prefix + path
        }

    val syncMethodLabel: String
        get() = SyncMethod.label(AppContext.context(), syncMethod)

    fun toJson(): String {
        return GsonBuilder()
            .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
            .excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(this)
    }

    val isEnabled: Boolean
        get() = enabled

    // Members in the forms the sync classes call them
    fun getSyncMethod() = syncMethod
    fun getWaitBeforeDelete() = waitBeforeDelete
    fun getRemotePermanentDelete() = remotePermanentDelete
    fun getRemoteFolderWithSeparator() = remoteFolderWithSeparator
    /** The local folder with its trailing separator, as SyncExecution joins relative paths to it. */
    fun getLocalFolder() = localFolderWithSeparator
    /**
     * These wrappers pass straight through, so the size rules live only in the effective* methods
     * further down.
     */
    fun getEffectiveUploadSizeLimit() = effectiveUploadSizeLimit()
    fun getEffectiveUploadSizeLimit3g() = effectiveUploadSizeLimit3g()
    fun getEffectiveDownloadSizeLimit() = effectiveDownloadSizeLimit()
    fun getEffectiveDownloadSizeLimit3g() = effectiveDownloadSizeLimit3g()
    /**
     * Null when the path lies outside the remote folder, "" for the folder itself (see
     * getRemoteRelativePath).
     */
    fun remoteRelativePath(remotePath: String) = getRemoteRelativePath(remotePath)
    /**
     * Returns the path relative to the local folder, the same result as toRelativePath, not a
     * remote path.
     */
    fun toRemotePath(localPath: String) = getLocalRelativePath(localPath)
    fun toRelativePath(localPath: String) = getLocalRelativePath(localPath)
    fun isPathIgnored(path: String) = isLocalPathIgnored(path)
    /**
     * True when the global settings list the file's absolute path as excluded by default;
     * shouldSyncLocalFile treats true as "skip".
     */
    fun isNeverSynced(file: StorageFile) = isLocalFileSyncable(file)
    fun isNeverSyncedPath(localPath: String) = isLocalPathSyncable(localPath)
    fun isLocalPathSkipped(localPath: String) = isLocalPathSyncable(localPath)
    fun isFileRejected(file: StorageFile) = isFileExcluded(file)
    /**
     * Tests only the user's exclude patterns, without the hidden-file and include checks that
     * isFileRejected applies.
     */
    fun isFolderExcluded(file: StorageFile) = matchesExcludePatterns(file)

    /**
     * A SyncItemDb scoped to this pair; resolveRemotePath and resolveLocalPath take one as an
     * argument to cross-check the computed path.
     */
    fun syncItemDb(): SyncItemDb = SyncItemDb.forFolderPair(this)

    /**
     * Checks run from cheapest to most specific: containment in the pair, the global default
     * exclusions, the global exclusions, the subdirectory option, then readability and size for
     * files. Folders skip the size test. Pattern rules are not applied here; isFileUploadable
     * applies them separately through isFileExcluded.
     */
    fun shouldSyncLocalFile(file: StorageFile): Boolean {
        if (getLocalRelativePath(file.path) == null) {
            return false
        } // local file not in folderPair
        if (isLocalFileSyncable(file)) {
            return false
        }
        if (isLocalPathIgnored(file.path)) {
            Logger2.debug("Local file/folder {} matches exclude pattern, skip", file.path)
            return false
        }

        // subdirectories are excluded?
        if (excludeSubdirs && !localFolder.equals(file.parentPath, ignoreCase = true)) {
            // localFolder is compared without its trailing separator against the file's parent,
            // ignoring case, so with excludeSubdirs only direct children of the folder pass.
            return false // file from subdirectory is skipped
        }

        if (file.isFile) {
            val lsl = effectiveUploadSizeLimit()
            val lsl3g = effectiveUploadSizeLimit3g()
            val size = file.fileLength
            // A file is rejected for size only when it exceeds both limits and both are positive.
            // With a 10 MB general limit and a 5 MB mobile limit, an 8 MB file passes and a 12 MB
            // file is rejected; a limit of 0 disables this check.
            if (!file.canRead || lsl > 0 && size > lsl && lsl3g > 0 && size > lsl3g) {
                return false // too big (too big on Wi-Fi also)
            }
        }

        return true
    }

    /**
     * The result is always the remote folder plus the local relative path. The item database is
     * consulted only to compare against a stored mapping, never to choose the result.
     */
    fun resolveRemotePath(localPath: String, syncItemDb: SyncItemDb): String {
        val relativePath = getLocalRelativePath(localPath)
        val parentPath = File(localPath).parent ?: ""
        val basePath = File(localPath).name
        val db = syncItemDb.findByLocal(parentPath, basePath)

        // The comparison uses Locale.ROOT lowercase, so a stored mapping that differs only in
        // letter case raises no report.
        if (db != null) {
            val computedRemotePath = File(db.remoteParent, db.remoteName ?: "").path
            val computedLower = computedRemotePath.lowercase(Locale.ROOT)
            val expected = (remoteFolderWithSeparator + relativePath).lowercase(Locale.ROOT)
            if (computedLower != expected) {
                val exc = "Remote path mismatch: computed:'${remoteFolderWithSeparator + relativePath}', db:'$computedRemotePath'; localPath:'$localPath'"
                // A mismatch is logged and sent to Crashlytics as a non-fatal exception; the
                // computed path is still returned.
                Logger2.error(exc)
                Firebase.crashlytics.recordException(java.lang.IllegalStateException(exc))
            }
        }
        return remoteFolderWithSeparator + relativePath
    }

    /**
     * The relative path gets a leading "/" so a pattern starting with "/" is anchored at the
     * pair's folder. Paths outside the pair count as not included. Order: hidden check, then
     * include list, then exclude list, with the first failure deciding.
     */
    private fun isPathIncluded(localPath: String): Boolean {
        val path = getLocalRelativePath(localPath) ?: return false

        // test absolute local paths
        val localPath2 = "/$path"

        // exclude hidden files (if excludeHiddenFiles is true)
        if (resolveExcludeHiddenFiles() && matchesPatterns(".*", localPath2)) {
            return false // is hidden and should be excluded
        }

        // include if include patterns is empty or if it matches include patterns
        if (!TextUtils.isEmpty(includeNamePatterns) && !matchesPatterns(includeNamePatterns, localPath2)) {
            // An empty include list lets everything through to the exclude test; a non-empty one
            // requires at least one pattern to match.
            return false // does not match include patterns
        }

        // exclude if it matches exclude patterns
        return !matchesPatterns(excludeNamePatterns, localPath2)
    }

    fun isPathExcluded(localPath: String) = !isPathIncluded(localPath)
    fun isFileExcluded(file: StorageFile) = !isFileIncluded(file)

    /**
     * Delegates to the global default-exclusion check; true means the path is excluded by default,
     * despite the method's name.
     */
    fun isLocalPathSyncable(localPath: String) = syncSettings.isDefaultExcluded(localPath)
    fun isLocalFileSyncable(file: StorageFile) = syncSettings.isDefaultExcluded(file.absolutePath)

    /**
     * Delegates to the global exclusion list, independent of this pair's own patterns.
     */
    fun isLocalPathIgnored(localPath: String) = syncSettings.isExcluded(localPath)

    /**
     * Mirror of resolveRemotePath: the result is always the local folder plus the remote relative
     * path, and a differing stored mapping is only reported.
     */
    fun resolveLocalPath(remotePath: String, syncItemDb: SyncItemDb): String {
        val relativePath = getRemoteRelativePath(remotePath)
        val parentPath = File(remotePath).parent ?: ""
        val basePath = File(remotePath).name
        val db = syncItemDb.findByRemote(parentPath, basePath)

        if (db != null) {
            val computedLocalPath = File(db.localParent, db.localName ?: "").path
            val computedLower = computedLocalPath.lowercase(Locale.ROOT)
            val expected = (localFolderWithSeparator + relativePath).lowercase(Locale.ROOT)
            if (computedLower != expected) {
                val exc = "Local path mismatch: computed:'${localFolderWithSeparator + relativePath}', db:'$computedLocalPath'; remotePath:'$remotePath'"
                Logger2.error(exc)
                Firebase.crashlytics.recordException(java.lang.IllegalStateException(exc))
            }
        }
        return localFolderWithSeparator + relativePath
    }

    /**
     * Example with remoteFolder "/Photos": "/photos" gives "" (the folder itself),
     * "/PHOTOS/a/b.jpg" gives "a/b.jpg" with its original case kept, and "/PhotosOld/x" gives null
     * because the prefix includes the separator.
     */
    fun getRemoteRelativePath(remotePath: String) : String? {
        val remotePathLC = remotePath.lowercase(Locale.getDefault())
        val remoteFolderLC = remoteFolderWithSeparator.lowercase(Locale.getDefault())

        return when {
            // Only the folder written without a trailing separator reaches this case; "/Photos/"
            // itself falls into the startsWith branch and also yields "".
            remoteFolderLC == "$remotePathLC/" -> ""     // folder itself
            remotePathLC.startsWith(remoteFolderLC) ->
                remotePath.substring(remoteFolderWithSeparator.length)
            else -> null   // path not in folderPair
        }
    }

    /**
     * Same rule as getRemoteRelativePath applied to localFolder, e.g. "/sdcard/DCIM/Camera/x.jpg"
     * under "/sdcard/DCIM" gives "Camera/x.jpg".
     */
    fun getLocalRelativePath(localPath: String) : String? {
        val localPathLC = localPath.lowercase(Locale.getDefault())
        val localFolderLC = localFolderWithSeparator.lowercase(Locale.getDefault())

        return when {
            localFolderLC == "$localPathLC/" -> ""     // folder itself
            localPathLC.startsWith(localFolderLC) ->
                localPath.substring(localFolderWithSeparator.length)
            else -> null   // path not in folderPair
        }
    }

    fun isFileIncluded(file: StorageFile): Boolean {
        return isPathIncluded(file.absolutePath)
    }

    /**
     * Files outside the pair never match. Unlike isPathIncluded, the include list and the
     * hidden-file rule are not considered.
     */
    fun matchesExcludePatterns(file: StorageFile): Boolean {
        val localPath = getLocalRelativePath(file.path) ?: return false

        // test absolute local path
        val localPath2 = "/$localPath"
        return matchesPatterns(excludeNamePatterns, localPath2)
    }

    /**
     * Both conditions are needed: a pair with overrideSyncOptions set still follows the global
     * settings while the ultimate flag is false.
     */
    fun canOverrideSyncOptions(): Boolean = SystemInfo.instance.isUltimate && overrideSyncOptions

    fun effectiveUploadSizeLimit(): Long {
        return when (canOverrideSyncOptions()) {
            false -> SyncSettings.instanceLazy.uploadMaxFileSize
            true -> uploadSizeLimit
        }
    }

    /**
     * With override active and no mobile limit of its own, a pair with a 20 MB general limit
     * reports 20 MB here as well.
     */
    fun effectiveUploadSizeLimit3g(): Long {
        return when (canOverrideSyncOptions()) {
            false -> SyncSettings.instanceLazy.uploadMaxFileSize3G
            true -> uploadSizeLimit3g ?: effectiveUploadSizeLimit() // fallback to General limit
        }
    }

    /**
     * True only when neither mobile limit has its own value.
     */
    fun usesDefaultLimits3g(): Boolean {
        return uploadSizeLimit3g == null && downloadSizeLimit3g == null
    }

    /**
     * Turning defaults off seeds each missing mobile limit from the current effective general
     * limit and keeps any value already set; turning them on clears both.
     */
    fun setUsesDefaultLimits3g(useDefault3g: Boolean) {
        if (useDefault3g) {
            uploadSizeLimit3g = null
            downloadSizeLimit3g = null
        }else {
            // set default limits now, if not already set
            if (uploadSizeLimit3g == null)
                uploadSizeLimit3g = effectiveUploadSizeLimit()
            if (downloadSizeLimit3g == null)
                downloadSizeLimit3g = effectiveDownloadSizeLimit()
        }
    }

    fun effectiveDownloadSizeLimit(): Long {
        return when (canOverrideSyncOptions()) {
            false -> SyncSettings.instanceLazy.downloadMaxFileSize
            true -> downloadSizeLimit
        }
    }

    fun effectiveDownloadSizeLimit3g(): Long {
        return when (canOverrideSyncOptions()) {
            false -> SyncSettings.instanceLazy.downloadMaxFileSize3G
            true -> downloadSizeLimit3g ?: effectiveDownloadSizeLimit() // fallback to General limit
        }
    }

    /**
     * The null case comes from pairs created by the companion's lookup factories when the JSON has
     * no value; it is filled from the global setting and kept on the instance, so later calls
     * return the same answer.
     */
    fun resolveExcludeHiddenFiles(): Boolean {
        // fix null value
        if (excludeHiddenFiles == null) {
            excludeHiddenFiles = syncSettings.isUploadSkipHidden
        }
        return excludeHiddenFiles!!
    }

    fun effectiveInstantUploadEnabled(): Boolean {
        return when (canOverrideSyncOptions()) {
            false -> SyncSettings.instanceLazy.isInstantUploadEnabled
            true -> instantUploadEnabled
        }
    }

    /**
     * An unset per-pair list becomes an empty array rather than null, so callers can iterate the
     * result directly.
     */
    fun effectiveWifiAllowlist(): Array<String> {
        return when (canOverrideSyncOptions()) {
            false -> SyncSettings.instanceLazy.wifiAllowlist
            true -> autosyncWifiAllowlist ?: arrayOf()
        }
    }

    fun effectiveChargingOnly(): Boolean {
        return when (canOverrideSyncOptions()) {
            // The global form of this option lives in the default shared preferences, not in
            // SyncSettings.
            false -> AppContext.preferences().getBoolean("PREF_AUTOSYNC_CHARGING_ONLY", false)
            true -> autosyncChargingOnly
        }
    }

    /**
     * Always read from the global preferences and defaulting to true; no per-pair override exists
     * for this option.
     */
    fun isSlow2gAllowed(): Boolean {
        return AppContext.preferences().getBoolean(
            "PREF_AUTOSYNC_SLOW_2G",
            true
        )
    }

    /**
     * Same as isSlow2gAllowed: global only, default true.
     */
    fun isMeteredWifiAllowed(): Boolean {
        return AppContext.preferences().getBoolean(
            "PREF_AUTOSYNC_METERED_WIFI",
            true
        )
    }

    /**
     * The preference defaults to "wifi", so an unset preference gives 0 and only the value "any"
     * gives 1.
     */
    fun effectiveNetworkType(): Int {
        return when (canOverrideSyncOptions()) {
            false -> if ("any" == AppContext.preferences().getString(
                    "PREF_AUTOSYNC_NETWORKS",
                    "wifi"
                )
            ) 1 else 0
            true -> autosyncNetworkType
        }
    }

    fun effectiveMinBattery(): Int {
        return when (canOverrideSyncOptions()) {
            // The preference is stored as a Long and narrowed to Int to match autosyncMinBat.
            false -> AppContext.preferences().getLong("PREF_AUTOSYNC_BATTERY_MIN", 50L).toInt()
            true -> autosyncMinBat
        }
    }

    fun effectiveAutosync3gRoaming(): Boolean {
        return when (canOverrideSyncOptions()) {
            false -> AppContext.preferences().getBoolean("PREF_AUTOSYNC_ROAMING_3G", false)
            true -> autosync3gRoaming
        }
    }

    fun effectiveAutosyncEnabled(): Boolean {
        return when (canOverrideSyncOptions()) {
            // Without an override the decision comes from SyncConditions rather than from a
            // preference key.
            false -> SyncConditions.isAutoSyncEnabled
            true -> autosyncEnabled
        }
    }

    /**
     * Requires the exact same class and compares the persisted options; name, instantUploadEnabled
     * and autosyncWifiAllowlist are not compared, and hashCode leaves out the same fields so the
     * two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || FolderPair::class != other::class) {
            return false
        }
        val that = other as FolderPair
        if (id != that.id) {
            return false
        }
        if (waitBeforeDelete != that.waitBeforeDelete) {
            return false
        }
        if (excludeSubdirs != that.excludeSubdirs) {
            return false
        }
        if (deleteEmptySubdirs != that.deleteEmptySubdirs) {
            return false
        }
        if (overrideSyncOptions != that.overrideSyncOptions) {
            return false
        }
        if (uploadSizeLimit != that.uploadSizeLimit) {
            return false
        }
        if (downloadSizeLimit != that.downloadSizeLimit) {
            return false
        }
        if (autosyncEnabled != that.autosyncEnabled) {
            return false
        }
        if (autosyncNetworkType != that.autosyncNetworkType) {
            return false
        }

        if (autosync3gRoaming != that.autosync3gRoaming) {
            return false
        }

        if (autosyncChargingOnly != that.autosyncChargingOnly) {
            return false
        }
        if (autosyncMinBat != that.autosyncMinBat) {
            return false
        }
        if (enabled != that.enabled) {
            return false
        }

        if (localFolder != that.localFolder) {
            return false
        }
        // Null-safe string comparison: two nulls are equal, null and a value are not.
        if (if (remoteAccountType != null) remoteAccountType != that.remoteAccountType else that.remoteAccountType != null) {
            return false
        }
        if (if (remoteAccountId != null) remoteAccountId != that.remoteAccountId else that.remoteAccountId != null) {
            return false
        }

        if (remoteFolder != that.remoteFolder) {
            return false
        }
        if (syncMethod != that.syncMethod) {
            return false
        }
        if (excludeHiddenFiles != that.excludeHiddenFiles) {
            return false
        }
        if (if (includeNamePatterns != null) includeNamePatterns != that.includeNamePatterns else that.includeNamePatterns != null) {
            return false
        }
        if (if (excludeNamePatterns != null) excludeNamePatterns != that.excludeNamePatterns else that.excludeNamePatterns != null) {
            return false
        }
        if (if (uploadSizeLimit3g != null) uploadSizeLimit3g != that.uploadSizeLimit3g else that.uploadSizeLimit3g != null) {
            return false
        }
        return if (downloadSizeLimit3g != null) downloadSizeLimit3g == that.downloadSizeLimit3g else that.downloadSizeLimit3g == null
    }

    override fun hashCode(): Int {
        // Folds the Long into an Int by xoring its upper and lower halves, the same result as
        // java.lang.Long.hashCode; the other Long fields use the same fold.
        var result = (id xor (id ushr 32)).toInt()
        result = 31 * result + localFolder.hashCode()
        result = 31 * result + (if (remoteAccountType != null) remoteAccountType.hashCode() else 0)
        result = 31 * result + (if (remoteAccountId != null) remoteAccountId.hashCode() else 0)
        result = 31 * result + remoteFolder.hashCode()
        result = 31 * result + syncMethod.hashCode()
        result = 31 * result + (waitBeforeDelete xor (waitBeforeDelete ushr 32)).toInt()
        result = 31 * result + (if (excludeHiddenFiles != null) excludeHiddenFiles.hashCode() else 0)
        result = 31 * result + if (excludeSubdirs) 1 else 0
        result = 31 * result + if (deleteEmptySubdirs) 1 else 0
        result = 31 * result + (if (includeNamePatterns != null) includeNamePatterns.hashCode() else 0)
        result = 31 * result + (if (excludeNamePatterns != null) excludeNamePatterns.hashCode() else 0)
        result = 31 * result + if (overrideSyncOptions) 1 else 0
        result = 31 * result + (uploadSizeLimit xor (uploadSizeLimit ushr 32)).toInt()
        result = 31 * result + (downloadSizeLimit xor (downloadSizeLimit ushr 32)).toInt()
        result = 31 * result + (uploadSizeLimit3g?.hashCode() ?: 0)
        result = 31 * result + (downloadSizeLimit3g?.hashCode() ?: 0)
        result = 31 * result + if (autosyncEnabled) 1 else 0
        result = 31 * result + autosyncNetworkType
        result = 31 * result + if (autosync3gRoaming) 1 else 0
        result = 31 * result + if (autosyncChargingOnly) 1 else 0
        result = 31 * result + autosyncMinBat
        result = 31 * result + if (enabled) 1 else 0
        return result
    }

    override fun toString(): String {
        return "FolderPair{" +
                "id=" + id +
                ", localFolder='" + localFolder + '\'' +
                ", remoteAccountType='" + remoteAccountType + '\'' +
                ", remoteAccountId='" + remoteAccountId + '\'' +
                ", remoteFolder='" + remoteFolder + '\'' +
                ", syncMethod=" + syncMethod +
                ", waitBeforeDelete=" + waitBeforeDelete +
                ", excludeHiddenFiles=" + excludeHiddenFiles +
                ", excludeSubdirs=" + excludeSubdirs +
                ", deleteEmptySubdirs=" + deleteEmptySubdirs +
                ", includeNamePatterns='" + includeNamePatterns + '\'' +
                ", excludeNamePatterns='" + excludeNamePatterns + '\'' +
                ", overrideSyncOptions=" + overrideSyncOptions +
                ", uploadSizeLimit=" + uploadSizeLimit +
                ", downloadSizeLimit=" + downloadSizeLimit +
                ", uploadSizeLimit3g=" + uploadSizeLimit3g +
                ", downloadSizeLimit3g=" + downloadSizeLimit3g +
                ", autosyncEnabled=" + autosyncEnabled +
                ", autosyncNetworkType=" + autosyncNetworkType +
                ", autosync3gRoaming=" + autosync3gRoaming +
                ", autosyncChargingOnly=" + autosyncChargingOnly +
                ", autosyncMinBat=" + autosyncMinBat +
                ", enabled=" + enabled +
                '}'
    }

    companion object {

        /**
         * Seeded from the current time in seconds minus a fixed constant, then raised by
         * loadFolderPairs to the largest stored id, so ids created afterwards exceed those already
         * saved.
         */
        private var lastId =
            abs(System.currentTimeMillis() / 1000 - 1000000000)    // maximum ID assigned yet

        /**
         * Each call parses the stored JSON again and returns new instances; edits to them are lost
         * unless passed to saveFolderPairs.
         */
        fun getAll(): List<FolderPair> = loadFolderPairs()

        /**
         * Compares the id's decimal string, so a null or non-numeric argument finds nothing.
         */
        fun findById(id: String?): FolderPair? = getAll().find { it.id.toString() == id }

        fun findByAccountId(accountId: String?): List<FolderPair> = getPairsForAccount(accountId)

        fun saveFolderPairs(pairs: List<FolderPair>) = savePairs(pairs)

        /**
         * Writes the given list unchanged through savePairs, with the same cancel and restart side
         * effects as saveFolderPairs.
         */
        fun resetPending(pairs: List<FolderPair>) = savePairs(pairs)

        /**
         * Starting from null lets a stored pair without an excludeHiddenFiles value inherit the
         * global setting instead of the field default of true.
         */
        private fun createFolderPairWithNullInit(): FolderPair {
            val pair = FolderPair(null)
            pair.excludeHiddenFiles = null  // resolved from sync settings on first use
            return pair
        }

        /**
         * Same starting state as createFolderPairWithNullInit, used by fromJson.
         */
        private fun createFolderPairForLookup(): FolderPair {
            val pair = FolderPair(null)
            pair.excludeHiddenFiles = null  // resolved from sync settings on first use
            return pair
        }

        /**
         * Keeps the field default of true, so legacy pairs without a stored value exclude hidden
         * files.
         */
        private fun createFolderPairForDeserialization(): FolderPair {
            return FolderPair(null)
        }

        /**
         * Parses a single pair, not an array; null or empty input gives null. The result keeps
         * excludeHiddenFiles null when the JSON lacks it, until resolveExcludeHiddenFiles is
         * called.
         */
        fun fromJson(json: String?): FolderPair? {
            if (json == null || json.isEmpty()) {
                return null
            }

            val gson = GsonBuilder()
                .registerTypeAdapter(FolderPair::class.java, InstanceCreator<FolderPair> {
                    createFolderPairForLookup()
                })
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()
            return gson.fromJson(json, FolderPair::class.java)
        }

        /**
         * Returns true as soon as one pair would upload the file. The pair-level switches are
         * checked before the path tests, which need more work per file.
         */
        fun isFileUploadable(file: StorageFile): Boolean {
            for (pair in getPairsWithValidAccount()) {
                if (!pair.enabled) {
                    continue
                } // skip disabled pairs
                if (!pair.effectiveAutosyncEnabled()) {
                    continue
                } // skip this pair if autosync is not enabled
                if (!pair.effectiveInstantUploadEnabled()) {
                    continue
                } // skip this pair if instant upload is not enabled
                if (!pair.syncMethod.canUpload()) {
                    continue
                } // skip if sync method does not support upload
                // shouldSyncLocalFile repeats this test; this early continue skips that call for
                // pairs that do not contain the file.
                if (pair.getLocalRelativePath(file.path) == null) {
                    continue
                } // local file not in folderPair
                if (!pair.shouldSyncLocalFile(file)) {
                    continue
                } // local file should not be synced
                if (pair.isFileExcluded(file)) {
                    continue
                } // excluded file
                return true
            }

            return false
        }

        /**
         * Migration source for pairs stored under the older key. Null means nothing to migrate.
         */
        private fun loadLegacyFolderPairs(): List<FolderPair>? {
            val sp = AppContext.preferences()
            val json = sp.getString("PREF_SYNC_PAIRS", null) ?: return null
            // Removed before the account check, so with zero or several accounts the legacy data
            // is dropped and later loads do not see it again.
            sp.edit().remove("PREF_SYNC_PAIRS").apply()
            // The migrated pairs are all attached to the single account, which is only unambiguous
            // when exactly one exists.
            if (CloudAccount.count() != 1) {
                // legacy pairs are only migrated when exactly one account exists
                return null
            }
            val gson = GsonBuilder()
                .registerTypeAdapter(FolderPair::class.java, InstanceCreator<FolderPair> {
                    createFolderPairForDeserialization()
                })
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()
            val pairs =
                gson.fromJson(json, Array<FolderPair>::class.java)
            // assign legacy folder pairs to the single account
            if (CloudAccount.count() > 0) {
                val account = CloudAccount.first()!!
                for (pair in pairs) {

                    // Overwrites whatever account id the legacy JSON held.
                    pair.remoteAccountId = account.id
                    // resolve excludeHiddenFiles
                    pair.excludeHiddenFiles = pair.resolveExcludeHiddenFiles()
                }
            }
            return listOf(*pairs)
        }

        /**
         * Every call reads and parses the preference again. When the current key is absent, the
         * migrated legacy list, or an empty one, is saved right away so the key exists on the next
         * call.
         */
        private fun loadFolderPairs(): List<FolderPair> {
            val json = AppContext.preferences().getString("PREF_SYNC_FOLDERS", null)
            if (json == null) {
                val legacyPairs = loadLegacyFolderPairs() ?: emptyList()
                // savePairs runs even for an empty list, so a first load also cancels any running
                // sync and restarts monitoring and scheduling.
                savePairs(legacyPairs)
                return legacyPairs
            }
            val gson = GsonBuilder()
                .registerTypeAdapter(FolderPair::class.java, InstanceCreator<FolderPair> {
                    createFolderPairWithNullInit()
                })
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()
            val pairs = gson.fromJson(json, Array<FolderPair>::class.java)
            for (pair in pairs) {
                // Keeps the id counter above every stored id, so pairs created after this load get
                // fresh ids.
                if (pair.id > lastId) {
                    lastId = pair.id
                }
                pair.excludeHiddenFiles = pair.resolveExcludeHiddenFiles()
                // Runs on every load, so the registry receives each pair again whenever the list
                // is read.
                FolderPairRegistry.register(pair)
            }
            return listOf(*pairs)
        }

        /**
         * patterns holds one glob per line; blank lines and surrounding whitespace (characters up
         * to space) are ignored. An empty or null pattern string matches nothing.
         */
        private fun matchesPatterns(patterns: String?, relativePath: String): Boolean {
            if (TextUtils.isEmpty(patterns)) {
                return false
            }
            for (p in patterns!!.split("\n".toRegex()).toTypedArray()) {
                val pattern = p.trim { it <= ' ' }
                if (TextUtils.isEmpty(pattern)) {
                    continue
                }
                val pattern2 = if (pattern.startsWith("/")) pattern else "**/$pattern"
                var localFile: File? = File(relativePath)
                // Tests the path and then each parent, e.g. "/a/tmp/x.txt", "/a/tmp", "/a",
                // stopping before "/", so a pattern naming a folder also covers everything inside
                // it. The pair's folder itself, "/", is never tested.
                while (localFile != null && "/" != localFile.path) {
                    if (GlobMatcher.matches(pattern2, localFile.path)) {
                        return true
                    }
                    localFile = localFile.parentFile
                }
            }
            return false
        }

        /**
         * Null-safe account match through TextUtils.equals, limited to enabled pairs whose account
         * still resolves.
         */
        fun getEnabledPairsForAccount(accountId: String?): MutableList<FolderPair> {
            val result: MutableList<FolderPair> = ArrayList()
            for (fp in getPairsWithValidAccount()) {
                if (fp.enabled && TextUtils.equals(fp.remoteAccountId, accountId)) {
                    result.add(fp)
                }
            }
            return result
        }

        /**
         * Return folder pairs with valid cloud account not yet deleted.
         *
         * @return list of all available folder pairs.
         */
        fun getPairsWithValidAccount(): List<FolderPair> {
            // Pairs whose account is no longer found are left out of the result but stay in
            // storage.
            var pairs = loadFolderPairs()
            return pairs.filter { pair ->
                pair.remoteAccount != null
            }
        }

        /**
         * Return folder pairs for specified accountId.
         *
         * @param accountId account ID of the cloud service.
         * @return list of folder pairs for that account
         */
        fun getPairsForAccount(accountId: String?): List<FolderPair> {
            val pairs: MutableList<FolderPair> = ArrayList()
            for (pair in getPairsWithValidAccount()) {
                if (TextUtils.equals(pair.remoteAccountId, accountId)) {
                    pairs.add(pair)
                }
            }
            return pairs
        }

        /**
         * Move folder pairs from the old account ID to the new one
         * and disable the moved folder pairs.
         *
         * @param oldId  old account ID.
         * @param newId  new account ID.
         */
        fun renameRemoteAccount(oldId: String?, newId: String?) {
            // Null ids or an unchanged id leave storage untouched and skip the save side effects.
            if (oldId == null || newId == null || oldId == newId) {
                return
            }
            var modified = false
            val pairs: MutableList<FolderPair> = ArrayList()
            // Reads all pairs, not only those with a valid account, so pairs on other accounts are
            // written back unchanged.
            for (pair in loadFolderPairs()) {
                if (oldId == pair.remoteAccountId) {
                    pair.remoteAccountId = newId
                    pair.enabled = false
                    modified = true
                }
                pairs.add(pair)
            }
            if (modified) {
                savePairs(pairs)
            }
        }

        /**
         * Disable pairs whose account type is not available.
         */
        fun disableMissingAccountPairs() {
            val systemInfo = SystemInfo.instance
            // The list written back by savePairs is this filtered one from
            // getPairsWithValidAccount.
            val pairs = getPairsWithValidAccount()
            var modified = false
            for (pair in pairs) {
                if (!pair.enabled) {
                    continue
                }
                val account = pair.remoteAccount
                // A pair is disabled when its account still resolves but SystemInfo does not offer
                // that account type.
                if (account != null && !systemInfo.hasAccountType(account.type)) {
                    pair.enabled = false
                    modified = true
                }
            }
            if (modified) {
                savePairs(pairs)
            }
        }

        /**
         * Save folder pairs in shared preferences.
         *
         * @param newPairs list of new folder pairs.
         */
        fun savePairs(newPairs: List<FolderPair>) {
            // cancel a running sync when pairs are changed
            val syncState = SyncState.getInstance()
            // A running sync is cancelled first, and the new state posted, before the changed
            // pairs are written.
            if (syncState.isRunning) {
                syncState.cancel()
                syncState.postState()
            }

            val json = GsonBuilder()
                .registerTypeHierarchyAdapter(SyncMethod::class.java, SyncMethod.SyncMethodTypeAdapter())
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJson(newPairs)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the restarts below and any later loadFolderPairs already read the new
            // list.
            AppContext.preferences().edit().putString("PREF_SYNC_FOLDERS", json).apply()
            MonitoringService.restart()
            SyncScheduler.resetSchedule()
        }
    }
}
