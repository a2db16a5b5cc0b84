/*
 * Collects helpers for the sync app. They locate and test app folders on shared storage and the SD
 * card, and sort exceptions into network or server-busy errors. They also compare and copy files
 * and streams, log account, folder pair and device details, and open dialogs, store pages and
 * settings screens. A manual sync goes through confirmAndStartSync, which may first show a warning
 * dialog and then marks SyncState as running before asking SyncService to start. The only mutable
 * state is the cached SD card write-test result, kept for the life of the process. Text input
 * dialogs send both their OK button and the keyboard Done action through one handler, so a
 * validation error keeps the dialog open.
 */
package com.cylenex.autosync.util

import android.Manifest
import android.app.Activity
import android.app.ForegroundServiceStartNotAllowedException
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMethod
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import app.compat.AlertDialogBuilder
import app.compat.AppContext
import app.compat.CloudAccount
import app.compat.ExternalStorage
import app.compat.KeyboardUtils
import app.compat.Logger2
import app.compat.NotificationHelper
import app.compat.ServiceStarter
import androidx.core.app.ActivityCompat
import app.compat.StorageFile
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException

/**
 * Miscellaneous utility functions.
 */
object Utils {

    // result of the SD card write test, null until tested
    private var sdCardWritable: Boolean? = null

    /**
     * Checks if external / shared storage device has more than 32 MB of free space available.
     */
    val isExternalSpaceOk: Boolean
        get() {
            try {
                val path = Environment.getExternalStorageDirectory().path
                val free = getFreeSpace(path)
                // A negative value means getFreeSpace could not measure the volume, so it counts
                // as enough space. Otherwise the limit is 32 MB, 33554432 bytes, and exactly that
                // amount still returns false.
                return free < 0 || free > 32L * 1024L * 1024L
                // If we can't get the free space return true and let
                // download of file fail if there is actually no space.
            } catch (e: IllegalArgumentException) {
                Logger2.error("Unexpected exception", e)
            }
            return true
        }

    /**
     * A relative path that callers join to a storage root, either the shared storage root or the
     * SD card path, so both volumes get the same folder layout.
     */
    private val tmpDirPath: String
        get() = appDataPath + "/tmp"

    private val appDataPath: String
        get() {
            // Reading externalCacheDirs here only matters for its side effect of creating the
            // app's folders. The returned path is built from the package name alone.
            val context = AppContext.getContext()
            // has the side effect of creating the app's external cache folders
            context.externalCacheDirs
            return "/Android/data/" + context.packageName
        }

    /**
     * @return temporary cache directory for the app
     */
    fun getTempDir(): File {
            val extDir = Environment.getExternalStorageDirectory()
            val dir = File(extDir, tmpDirPath)
            // The result of mkdirs is ignored, so the returned directory may not exist or may not
            // be writable. getExternalTempDir and canWriteAppFolder check canWrite for that
            // reason.
            dir.mkdirs()
            return dir
        }

    /** The temp dir on shared storage (tempDir), or null where it can't be written. */
    fun getExternalTempDir(): File? = getTempDir().takeIf { it.canWrite() }

    /**
     * App-private cache on internal storage. Unlike getTempDir, it does not depend on shared
     * storage being mounted.
     */
    fun getInternalTempDir(): File = AppContext.getContext().cacheDir

    fun getFilesDir(): File {
            val extDir = Environment.getExternalStorageDirectory()
            // Same root as getTempDir but with a files subfolder. It is also created without
            // checking the result.
            val dir = File(extDir, "$appDataPath/files")
            dir.mkdirs()
            return dir
        }

    /**
     * @param path Any path in filesystem
     * @return Free space on the filesystem containing path or -1 if can't determine.
     */
    fun getFreeSpace(path: String): Long {
        return try {
            val stat = StatFs(path)
            // Block count times block size gives the bytes available to the app. For example, 1000
            // free blocks of 4096 bytes give 4096000.
            @Suppress("DEPRECATION")
            stat.availableBlocks.toLong() * stat.blockSize
        } catch (ex: Exception) {
            // Any failure, such as a path that does not exist, is logged and reported as -1 rather
            // than thrown. isExternalSpaceOk relies on this.
            Logger2.info("Can't get free space on {}", path, ex)
            -1
        }
    }

    /**
     * @return The temporary cache directory on the SD card, or null if it can't be used
     */
    fun getSdCardCacheDir(): File? {
            // A cached false means an earlier write test failed. The SD card is then skipped
            // without retrying until the process restarts.
            if (sdCardWritable == false) {
                Logger2.info("Sony Xperia bug: app can't write to its SD card app folder")
                return null
            }
            // No SD card path means no SD card cache. Nothing is cached in that case, so a later
            // call checks again.
            val sdPath = ExternalStorage.sdCardPath() ?: return null

            val dir = File(sdPath, tmpDirPath)
            // The directory is created through StorageFile, while the following checks use plain
            // File calls on the same path.
            StorageFile(dir).mkdirs()
            if (!dir.isDirectory) {
                Logger2.error("SD card cache dir cannot be created: {}", dir.path)
            } else if (!dir.canWrite()) {
                Logger2.error("SD card cache dir is not writeable: {}", dir.path)
            } else {
                // The write test runs only when isDirectory and canWrite both pass. Those checks
                // alone were not trusted to show that files can be created.
                var f: File

                // make sure we can create a test file (Sony Xperia bug)
                if (sdCardWritable == true) {
                    // A cached true skips the test file entirely, so the test costs only one file
                    // creation per process.
                    return dir
                } else {
                    f = File(dir, ".#testwrite.dat")
                }

                var exists = f.exists()
                // A leftover test file is deleted first. If it cannot be deleted, the folder is
                // treated as not writable and false is cached.
                if (!exists || f.delete()) {
                    try {
                        @Suppress("ResultOfMethodCallIgnored")
                        if (f.createNewFile()) {
                            // Success requires both createNewFile returning true and the file then
                            // existing. Only then is the test file removed and true cached.
                            exists = f.exists()
                            if (exists) {
                                f.delete()
                                sdCardWritable = true
                                return dir
                            }
                        }
                    } catch (e: IOException) {
                        Logger2.error("Sony Xperia bug: can't create test file in SD card app folder", e)
                    }
                }
                Logger2.error("Sony Xperia bug: app can't write to its SD card app folder")
                // Reached when the test file could not be created or an IOException was thrown.
                // False is cached so later calls return null at once.
                sdCardWritable = false
            }
            // Also reached when the folder is missing or not writable. In that case nothing is
            // cached and the next call tries again.
            return null
        }

    val appExternalDir: File
        get() {
            val extDir = Environment.getExternalStorageDirectory()
            // Unlike getTempDir and getFilesDir, this getter does not create the directory.
            return File(extDir, appDataPath)
        }

    fun canWriteAppFolder(): Boolean {
        val dir = getTempDir()
        // Tests write access to the temp folder. Because getTempDir runs first, this call also
        // tries to create that folder.
        return dir.canWrite()
    }

    fun isExternalStorageMounted(): Boolean {
        // Only the fully mounted read-write state counts. Read-only or shared states return false.
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * @param ex An exception
     * @return `true` if the `ex` is an exception due to network error
     */
    fun isNetworkError(ex: Throwable): Boolean {
        // Standard JDK socket, SSL, EOF and timeout exceptions count as network errors, including
        // their subclasses, before any of the checks below.
        if (ex is SocketTimeoutException
                || ex is UnknownHostException
                || ex is SocketException
                || ex is ProtocolException
                || ex is SSLException
                || ex is EOFException
                || ex is TimeoutException) {
            return true
        }

        // Library exceptions are matched by exact class name as a string, so those SDK classes
        // need not be present to compile or run this check. Subclasses of the listed types do not
        // match.
        val className = ex.javaClass.name

        // Yandex SDK exception
        if (className == "com.yandex.disk.rest.exceptions.http.HttpCodeException") return true

        // Box SDK exception
        if (className == "com.box.androidsdk.content.BoxException") return true

        // OkHttp
        if (className == "okhttp3.internal.http2.StreamResetException") return true
        if (className == "okhttp3.internal.http2.ConnectionShutdownException") return true

        // Apache HTTP
        if (className == "org.apache.http.conn.ConnectTimeoutException") return true
        if (className == "org.apache.http.client.ClientProtocolException") return true
        if (className == "org.apache.commons.httpclient.ConnectTimeoutException") return true

        // Dropbox
        if (className == "com.dropbox.core.NetworkIOException") return true

        // OneDrive
        if (className == "com.cylenex.onedrive.HttpException") return true

        // OwnCloud
        if (className == "com.owncloud.android.lib.common.network.CertificateCombinedException") return true

        val message = ex.message
        // A message mentioning a request timeout counts as a network error whatever the exception
        // type.
        if (message != null && message.contains("Request timeout")) return true

        val cause = ex.cause
        // When there is a cause, the result depends only on the cause chain. The IOException
        // message checks below then apply only to the innermost exception, which has no cause.
        if (cause != null) return isNetworkError(cause)

        if (ex is IOException) {
            // These message checks apply to IOException and its subclasses only, and only when
            // there is no cause. The first two need an exact match, the last only a substring.
            if (message == "NetworkError") return true

            if (message == "remote exception") return true

            if (message != null && message.contains("Unable to resolve host")) return true
        }

        return false
    }

    /**
     * @param ex Exception
     * @return true if the server error is due to server being too busy
     */
    fun isServerBusy(ex: Throwable): Boolean {
        val message = ex.message ?: return false
        // Needs an exact, case-sensitive match on the whole message. A null message returns false
        // through the elvis check above.
        return message == "Server too busy, try again later"
    }

    fun logAccountInfo() {
        if (CloudAccount.count() == 0) {
            Logger2.info("--- No account connected")
            return
        }

        for (account in CloudAccount.accounts()) {
            val provider = account.provider
            Logger2.info("--- {} account info ---", provider)
            Logger2.info("{} id: {}", provider, account.id)
            Logger2.info("{} email: {}", provider, account.email)
            Logger2.info("{} name: {}", provider, account.name)
            val quota = account.quota
            // A quota of zero or less is logged as unlimited, and the used percentage is then
            // skipped, which also avoids dividing by zero.
            Logger2.info("{} quota: {}", provider, if (quota > 0) formatSize(quota) else "unlimited")
            val used = account.used
            if (quota > 0) {
                // Integer percentage, rounded down. For example, 3 GB used of a 15 GB quota logs
                // 20%.
                Logger2.info("{} used:  {} ({}%)", provider, formatSize(used), used * 100 / quota)
            } else {
                Logger2.info("{} used:  {}", provider, formatSize(used))
            }
            Logger2.info("--- {} account info end ---", provider)
        }
    }

    fun logFolderPairs() {
        val context = AppContext.getContext()
        Logger2.info("--- Folder pairs ---");
        for (fp in FolderPair.getAll()) {
            val account = fp.remoteAccount
            // A folder pair without a remote account logs null for both provider and email instead
            // of failing.
            val accountName = account?.provider
            val accountEmail = account?.email
            Logger2.info("Id:                   {}", fp.id)
            Logger2.info("Name:                 {}", fp.name)
            Logger2.info("Local:                {}", fp.localFolder)
            Logger2.info("Remote:               {}:{}:{}", accountName, accountEmail, fp.remoteFolder)
            Logger2.info("Method:               {}", SyncMethod.label(context, fp.syncMethod))
            // Milliseconds to whole days by integer division. For example, 172800000 ms logs 2
            // days, and 129600000 ms (1.5 days) logs 1.
            Logger2.info("Wait before delete:   {} days ({} ms)", fp.waitBeforeDelete / 86400000L,
                    fp.waitBeforeDelete)
            Logger2.info("Exclude hidden files: {}", fp.resolveExcludeHiddenFiles());
            Logger2.info("Exclude subdirs:      {}", fp.excludeSubdirs)
            Logger2.info("Delete empty subdirs: {}", fp.deleteEmptySubdirs)
            Logger2.info("Include patterns:     {}", fp.includeNamePatterns)
            Logger2.info("Exclude patterns:     {}", fp.excludeNamePatterns)
            Logger2.info("Autosync enabled:     {}", fp.effectiveAutosyncEnabled())
            // Charging, battery and network settings are logged only when the effective autosync
            // setting is on.
            if (fp.effectiveAutosyncEnabled()) {
                Logger2.info(" only while charging: {}", fp.effectiveChargingOnly())
                Logger2.info(" min battery level:   {}", fp.effectiveMinBattery())
                // Network type 0 is logged as wifi and every other value as any.
                Logger2.info(" networks:            {}", if (fp.effectiveNetworkType() == 0) "wifi" else "any")
            }
            Logger2.info("Enabled:              {}", fp.isEnabled)
            Logger2.info("--")
        }

        val settings = SyncSettings.instance
        // Global exclude patterns from SyncSettings are logged after all pairs, separately from
        // each pair's own patterns.
        for (pattern in settings.excludePatterns) {
            Logger2.info("Ignore pattern '{}'", pattern)
        }
        Logger2.info("--- Folder pairs end ---");
    }

    fun logSystemInfo() {
        val context = AppContext.getContext()
        val systemInfo = SystemInfo.instance

        Logger2.info("--- System info ---")
        Logger2.info("{} {}", context.getString(R.string.app_name), systemInfo.versionLabel)
        Logger2.info("Device model: {} {} ({})", systemInfo.manufacturer, systemInfo.deviceName, systemInfo.model)
        Logger2.info("Android version: {}", systemInfo.getRelease())
        Logger2.info("Build number: {}", systemInfo.getDisplay())
        Logger2.info("Kernel version: {}", systemInfo.getKernelVersion())
        Logger2.info("Installer: {}", systemInfo.getInstallerPackage())
        Logger2.info("Install id: {}", AppConfig.installId)
        Logger2.info("Package sig: {}", systemInfo.getSignatureHash())
        // Logged as the negation of the ignoring-optimizations flag, so true means the app is
        // subject to battery optimization.
        Logger2.info("Battery optimized: {}", !DozeHelper.isIgnoringBatteryOptimizations2)
        Logger2.info("--- System info end ---")
    }

    /**
     * Compares two InputStreams
     *
     * @param input1 the first stream
     * @param input2 the second stream
     * @return true if the content of the streams are equal, false otherwise
     */
    @Throws(IOException::class)
    private fun contentEquals(input1: InputStream, input2: InputStream): Boolean {
        // The same stream object passed twice is equal to itself. Reading it twice would
        // interleave the reads and give a wrong answer.
        if (input1 === input2) {
            return true
        }
        // Byte-at-a-time reads below go through buffers, so each read does not reach the
        // underlying stream directly.
        val i1 = if (input1 is BufferedInputStream) input1 else BufferedInputStream(input1)
        val i2 = if (input2 is BufferedInputStream) input2 else BufferedInputStream(input2)

        var ch = i1.read()
        while (-1 != ch) {
            val ch2 = i2.read()
            if (ch != ch2) {
                return false
            }
            ch = i1.read()
        }
        // input1 is exhausted, so the streams are equal only if input2 ends at the same point. A
        // longer input2 returns false.
        val ch2 = i2.read()
        return ch2 == -1
    }

    /**
     * Same as confirmAndStartSync, with the same arguments.
     */
    fun startSync(activity: Activity?, folderPairIds: Array<Long?>?, callback: DialogInterface.OnClickListener?) =
        confirmAndStartSync(activity, folderPairIds, callback)

    fun confirmAndStartSync(activity: Activity?, folderPairIds: Array<Long?>?, callback: DialogInterface.OnClickListener?) {
        val syncState = SyncState.instance
        // Reset on every call and set to true only when the warning dialog is actually shown.
        syncState.warned3G = false

        val syncSettings = SyncSettings.instance
        // Marks the sync as running and clears the end and last-run times, then posts that state
        // before the service starts. The callback receives the dialog and button, or null and 0
        // when no dialog was shown. A null id array syncs every pair, otherwise only the listed
        // pairs.
        val doStartSync = { di: DialogInterface?, i: Int ->
            syncState.running = true
            syncState.seen = true
            syncState.startTime = System.currentTimeMillis()
            syncState.endTime = 0
            syncState.lastRunTime = 0
            syncState.postState()
            if (folderPairIds == null) SyncService.startSync(SyncMode.MANUAL_SYNC)
            else SyncService.startSync(SyncMode.MANUAL_SYNC, folderPairIds)
            if (callback != null) callback.onClick(di, i)
        }
        
        // With the warning off, the sync starts at once, and activity may be null on this path.
        if (!syncSettings.isManualSyncWarn3G) {
            doStartSync(null, 0)
        } else {
            syncState.warned3G = true
            // This path requires a non-null activity, which the !! below enforces.
            val dlgView = LayoutInflater.from(activity).inflate(R.layout.manual_sync_warning, null)
            val dontWarnCheckbox = dlgView.findViewById<CheckBox>(R.id.dontWarnAgain)!!

            AlertDialogBuilder(activity!!)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setView(dlgView)
                    .setPositiveButton(R.string.label_sync) { di, i ->
                        if (dontWarnCheckbox.isChecked) {
                            // The do-not-warn choice is saved only when the user confirms the
                            // sync. Cancel leaves the setting unchanged and never calls the
                            // callback.
                            syncSettings.isManualSyncWarn3G = false
                        }
                        doStartSync(di, i)
                    }
                    .setNegativeButton(R.string.label_cancel, null)
                    .show()
        }
    }

    /**
     * Copies the content of src into dst.
     */
    @Throws(IOException::class)
    fun copyFile(src: StorageFile, dst: File) {
        val inStream = src.openInputStream()
        val outStream = FileOutputStream(dst)
        // copyStream closes both streams when it reaches end of input. FileOutputStream truncates
        // an existing dst first.
        copyStream(inStream, outStream)
    }

    @Throws(IOException::class)
    fun filesEqual(file1: File, file2: File): Boolean {
        // Two missing files count as equal. One present and one missing counts as different.
        val doesExist = file1.exists()
        if (doesExist != file2.exists()) {
            return false
        }
        if (!doesExist) {
            // they don't exist
            return true
        }
        // Directories are rejected with an IOException, not compared, even when only one side is a
        // directory.
        if (file1.isDirectory || file2.isDirectory) {
            // don't want to compare directory contents
            throw IOException("Can't compare directories, only files")
        }
        // Different lengths return false without opening either file. Only same-length files are
        // read byte by byte.
        if (file1.length() != file2.length()) {
            // lengths differ, cannot be equal
            return false
        }
        // Use inner block to ensure streams are closed
        FileInputStream(file1).use { input1 -> FileInputStream(file2).use { input2 -> return contentEquals(input1, input2) } }
    }

    /**
     * Same rules as filesEqual, but the first file goes through StorageFile, so it can live on
     * storage that plain File access does not reach.
     */
    @Throws(IOException::class)
    fun sameContent(file1: StorageFile, file2: File): Boolean {
        val doesExist = file1.exists()
        if (doesExist != file2.exists()) {
            return false
        }
        if (!doesExist) {
            // they don't exist
            return true
        }
        if (file1.isDirectory() || file2.isDirectory) {
            // don't want to compare directory contents
            throw IOException("Can't compare directories, only files")
        }
        if (file1.length() != file2.length()) {
            // lengths differ, cannot be equal
            return false
        }
        // Use inner block to ensure streams are closed
        file1.openInputStream().use { input1 -> FileInputStream(file2).use { input2 -> return contentEquals(input1, input2) } }
    }

    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream): Long {
        val bufferSize = 8 * 1024
        val buffer = ByteArray(bufferSize)
        var size: Int
        var count = 0L
        // Loops until read returns -1. Reads of 0 bytes are written as empty chunks and do not end
        // the loop.
        while (true) {
            size = input.read(buffer)
            if (size > 0) {
                // The count includes only positive reads, so it equals the total bytes copied. For
                // example, chunks of 8192 and 100 bytes return 8292.
                count += size
            }
            if (size == -1) {
                // Both streams are closed here at end of input, so callers such as copyFile do not
                // close them.
                input.close()
                output.close()
                return count
            }
            output.write(buffer, 0, size)
        }
    }

    /**
     * Shows an input dialog for the preference and stores the entered text under key.
     */
    fun doEditTextPreference(context: Context, pref: Preference, prefs: SharedPreferences, key: String?) {
        val dialogTitle = pref.title
        // The current value, or null, fills the input box.
        val inputText = prefs.getString(key, null)
        inputTextBox(context, dialogTitle, inputText) { value ->
            if (value != null) prefs.edit().putString(key, value).apply() else prefs.edit().remove(key).apply()
            null
        }
    }

    /**
     * Tries to scan the file to make it available to other apps.
     * Doesn't scan if a .nomedia was found in the parent path.
     */
    fun scanMediaFile(file: File) {
        // don't try to scan if there's a .nomedia in parent path
        var folder = file.parentFile
        // Walks every ancestor up to the root. A .nomedia file at any level skips the scan.
        while (folder != null) {
            if (File(folder, ".nomedia").exists()) return
            folder = folder.parentFile
        }
        // The client connects in its constructor and scans once connected, so creating it is all
        // that is needed.
        MediaScanClient(AppContext.getContext(), file)
    }

    /**
     * Tries to remove the file from media store.
     */
    fun removeFromMediaStore(file: File) {
        // Matches media store rows whose stored file path equals the absolute path exactly.
        val selection = "_data=?"
        val args = arrayOf(file.absolutePath)
        val contentResolver = AppContext.getContext().contentResolver
        // The media provider refuses rows it has not or that belong to another app; that leaves
        // nothing to remove, so it must not stop the sync that deleted the file.
        for (uri in arrayOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            try {
                contentResolver.delete(uri, selection, args)
            } catch (e: SecurityException) {
                Logger2.debug("Not in the media store: {}", file.path)
            }
        }
    }

    /**
     * Always passes null, whichever button was pressed. The receiver's returned error is ignored
     * here, so it cannot keep the dialog open.
     */
    private fun invokeReceiver(receiveText: (String?) -> String?, di: DialogInterface, i: Int) {
        receiveText(null)
    }

    fun findActivity(view: View): Activity? {
        var context = view.context
        // Unwraps nested ContextWrappers until an Activity is found. A context that is not a
        // wrapper ends the search with null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    fun showMessageRes(activity: Activity, stringId: Int) {
        showMessage(activity, activity.getString(stringId))
    }

    fun showMessage(activity: Activity, message: String) {
        val builder = AlertDialogBuilder(activity)
        // The OK button has no listener and only closes the dialog.
        builder.setMessage(message)
                .setPositiveButton(R.string.label_ok, null)
        builder.show()
    }

    fun rateApp(activity: Activity) {
        // The event is logged before the store opens, so it is recorded even if no store app
        // handles the link.
        logEvent("rate-app")
        openPlayStoreListing(activity)
    }

    fun formatSize(value: Long): String {
        val prefix: String
        var formatted: String
        // Sizes use 1024-based units, but each unit ends at 1000 of the previous one, and GB runs
        // up to 2000 GB. For example, 1000000 bytes gives 976 KB, and 1048576 bytes gives 1 MB.
        when {
            value <= 0 -> {
                return "0"
            }
            value < 8L * 1024L -> {
                // Values up to 8191 are shown as whole bytes. For example, 1536 gives 1536 B.
                return String.format(Locale.US, "%d B", value)
            }
            value < 1000L * 1024L -> {
                // Integer division rounds down, so 10751 bytes give 10 KB. The .0 replacement then
                // has nothing to match.
                formatted = String.format(Locale.US, "%d KB", value / 1024)
                prefix = ".0 "
            }
            value < 1000L * 1024L * 1024L -> {
                formatted = String.format(Locale.US, "%.1f MB", value / (1024f * 1024f))
                prefix = ".0 "
            }
            value < 2000L * 1024L * 1024L * 1024L -> {
                formatted = String.format(Locale.US, "%.2f GB", value / (1024f * 1024f * 1024f))
                prefix = ".00 "
            }
            else -> {
                formatted = String.format(Locale.US, "%.2f TB", value / (1024f * 1024f * 1024f * 1024f))
                prefix = ".00 "
            }
        }

        // Drops a fraction that is all zeros. For example, 1.0 MB becomes 1 MB and 2.00 GB becomes
        // 2 GB, while 1.50 GB stays unchanged. The text is escaped so the dot matches literally.
        return formatted.replace(Regex.escape(prefix).toRegex(), " ")
    }

    fun formatSpeed(value: Long): String {
        return when {
            value <= 0L -> {
                "0"
            }
            // Same limits as formatSize without the GB and TB steps. For example, 8191 gives 8191
            // B/s, 8192 gives 8 KB/s, and anything from 1024000 up is shown in MB/s.
            value < 8L * 1024L -> {
                String.format(Locale.US, "%d B/s", value)
            }
            value < 1000L * 1024L -> {
                String.format(Locale.US, "%d KB/s", value / 1024)
            }
            else -> {
                String.format(Locale.US, "%.1f MB/s", value / (1024f * 1024f))
            }
        }
    }

    fun openStoreListing(activity: Activity, appPackage: String) {
        val storeUri = "market://details?id=$appPackage"
        // The market scheme is tried first. If no app takes it, openUrl returns false and the web
        // address of the listing is opened instead.
        if (!openUrl(activity, storeUri)) {
            openUrl(activity, "https://play.google.com/store/apps/details?id=$appPackage")
        }
    }

    fun openPlayStoreListing(activity: Activity) {
        openStoreListing(activity, activity.packageName)
    }

    fun openAppSettings() {
        val context = AppContext.getContext()
        val uri = Uri.fromParts("package", context.packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // The application context is not an Activity, so a new task flag is needed to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent);
    }

    /** Asks for location access, which Android requires for reading the Wi-Fi network name. */
    fun requestLocationPermission(activity: Activity) {
        // Both fine and coarse location are requested together. The result arrives in the
        // activity's permission callback under request code 403.
        ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 403)
    }

    fun openUrl(activity: Activity, url: String): Boolean {
        @Suppress("UnnecessaryVariable")
        val result: Boolean

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Any exception from startActivity, such as no app handling the intent, is logged and
        // turned into false, not thrown.
        result = try {
            activity.startActivity(intent)
            true
        } catch (ex: Exception) {
            Logger2.error("Can't open {}", url, ex)
            false
        }

        return result
    }

    /**
     * Shows an input dialog and passes the entered text, or null on the negative button, to receiveText.
     * receiveText returns an error message to keep the dialog open, or null to accept the text.
     */
    fun inputTextBox(context: Context, title: CharSequence?, inputText: CharSequence?, receiveText: (String?) -> String?) {
        val dlgView = LayoutInflater.from(context).inflate(R.layout.input_text_dialog, null)
        val editText = dlgView.findViewById<EditText>(R.id.inputText)!!
        val message = dlgView.findViewById<TextView>(R.id.errorText)!!
        editText.setText(inputText)

        val builder = AlertDialogBuilder(context)
        builder.setView(dlgView)
                .setTitle(title)
                .setPositiveButton(R.string.label_ok, null)
                .setNegativeButton(R.string.label_clear) { di, i -> invokeReceiver(receiveText, di, i) }
        val dlg = builder.create()

        editText.addTextChangedListener(ErrorTextWatcher(message))
        // Shared by the OK button and the Done key. A null result from receiveText dismisses the
        // dialog, and a message is shown inline while the dialog stays open.
        val handleOkButton: () -> Boolean = {
            val error = receiveText(editText.text.toString())
            if (error == null) {
                dlg.dismiss()
                true
            } else {
                message.text = error
                message.visibility = View.VISIBLE
                false
            }
        }
        editText.setOnEditorActionListener { view, actionId, event ->
            handleEditorAction(handleOkButton, view, actionId, event)
        }

        // The positive button is reached through getButton after the dialog is shown, so the
        // override and focus happen in the show listener.
        dlg.setOnShowListener { di ->
            onOkDialogShown(editText, dlg, handleOkButton, di)
        }

        dlg.show()
    }

    private fun handleEditorAction(handleOkButton: () -> Boolean, view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // if the Done key is pressed
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // keep the IME open if the input was rejected
            if (!handleOkButton()) {
                // Returning true consumes the Done action when the input was rejected, which keeps
                // the keyboard up for a correction.
                return true
            }
        }
        // Other actions, and an accepted Done, fall through to the default editor handling.
        return false
    }

    private fun onOkDialogShown(inputText: EditText, dlg: AlertDialog, handleOkButton: () -> Boolean, di: DialogInterface) {
        // show keyboard
        inputText.requestFocus()
        // Focus is requested first so the keyboard attaches to the input field.
        KeyboardUtils.showKeyboard(inputText)

        // override dialog OK button click
        val button: View? = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
        // Replacing the listener stops the button's default dismiss. The dialog now closes only
        // when handleOkButton accepts the text.
        button?.setOnClickListener { v -> invokeOkClick(handleOkButton, v) }
    }

    private fun invokeOkClick(handleOkButton: () -> Boolean, v: View) {
        // The boolean result is not needed here, because handleOkButton already dismissed the
        // dialog or showed the error.
        handleOkButton()
    }

    /**
     * Media scanner client that scans a single file and disconnects when the scan is done.
     */
    private class MediaScanClient(context: Context, file: File) : MediaScannerConnection.MediaScannerConnectionClient {
        private val scanConnection: MediaScannerConnection
        private val filePath: String

        init {
            filePath = file.path
            scanConnection = MediaScannerConnection(context, this)
            // Connecting in init means the instance stays alive through the connection's callbacks
            // with no outside reference.
            scanConnection.connect()
        }

        override fun onMediaScannerConnected() {
            try {
                // A null MIME type leaves the type for the scanner to work out. Failures are
                // logged so the connection callback does not throw.
                scanConnection.scanFile(filePath, null)
            } catch (e: Exception) {
                Logger2.error("Unexpected exception", e)
            }
        }

        override fun onScanCompleted(path: String, uri: Uri?) {
            // Disconnects after the single scan, whatever the result, so the connection is not
            // left open.
            scanConnection.disconnect()
        }
    }

    /**
     * Starts a foreground service. On Android 12+ a refused start is reported and a notification is shown.
     *
     * @return false if the system didn't allow the service to start
     */
    fun startForegroundService(context: Context, intent: Intent): Boolean {
        // Below Android 12 the start is not wrapped, so any exception goes to the caller and the
        // method returns true only on success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ServiceStarter.startForegroundService(context, intent)
        } else {
            try {
                ServiceStarter.startForegroundService(context, intent)
            } catch (e: ForegroundServiceStartNotAllowedException) {
                Logger2.error("Cannot start foreground service", e)
                val crashlytics = FirebaseCrashlytics.getInstance()
                // The battery-optimization state goes to Crashlytics with the exception so refused
                // starts can be grouped by that setting.
                crashlytics.setCustomKey("batteryOptimized", !DozeHelper.isIgnoringBatteryOptimizations2)
                crashlytics.recordException(e)
                // Tells the user the sync could not start, with MainActivity passed as the
                // notification target. False then tells the caller the service is not running.
                NotificationHelper.showNotification(215, context.getString(R.string.notification_sync_start_failed_title),
                        context.getString(R.string.notification_sync_start_failed_text), MainActivity::class.java)
                return false
            }
        }
        return true
    }

    fun trackEvent(eventName: String) = logEvent(eventName)

    fun logEvent(eventName: String, params: Map<String, String>? = null) {
        val app = AppContext.getSyncApp()
        val systemInfo = SystemInfo.instance
        // Every character other than an ASCII letter or digit becomes an underscore. For example,
        // rate-app becomes rate_app.
        val name = eventName.replace(Regex("[^a-zA-Z0-9]"), "_")
        val bundle = Bundle()
        bundle.putString("deviceManufacturer", systemInfo.manufacturer);
        bundle.putString("deviceModelName", systemInfo.deviceName);
        bundle.putString("androidVersion", systemInfo.getRelease());
        // Params are added after the device fields, so a param with the same key, such as
        // androidVersion, replaces the device value.
        if (params != null)
            for(entry in params.entries) {
                bundle.putString(entry.key, entry.value)
            }
        app.firebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * Closes a `Closeable`, ignoring checked exceptions; runtime exceptions are rethrown.
     *
     * @param closeable the object to close, may be null or already closed
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close()
        } catch (ioe: RuntimeException) {
            throw ioe
        } catch (ignored: Exception) {
            // ignore
        }
    }

}
