/*
 * Discovers the device's storage volumes and helps the app use them through the Storage Access
 * Framework. getStorages gathers volumes from platform APIs or hidden methods via reflection,
 * merges USB disks found by getUsbVolumes and sorts the result; findVolumeForPath searches that
 * list, and abbreviatePath and getVolumeFlags build on it. isStorageWriteable checks that a
 * granted tree URI writes to the expected file-system path, and showSdCardDialog asks the user to
 * pick the tree to grant. Each lookup rebuilds the volume list, as nothing is cached.
 */
package com.cylenex.autosync.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import androidx.activity.result.ActivityResultLauncher
import app.compat.AlertDialogBuilder
import app.compat.AppContext
import app.compat.DocumentUtils
import androidx.core.text.HtmlCompat
import app.compat.Logger2
import androidx.documentfile.provider.DocumentFile as StorageDocument
import app.compat.StorageInfo
import app.compat.StorageVolumeInfo
import app.compat.StringTemplate
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.Locale

object StorageUtils {


    /**
     * Replaces the volume's path prefix with its bracketed name, e.g. "/storage/6055-17F3/DCIM" on
     * a volume named "SD card" becomes "[SD card]/DCIM"; null, empty or unmatched paths, and
     * volumes without a name, are returned unchanged.
     */
    @JvmStatic
    fun abbreviatePath(path: String?): String? {
        var storageName = path
        if (!TextUtils.isEmpty(storageName)) {
            val storageVolume = findVolumeForPath(storageName!!)
            if (storageVolume != null && storageVolume.getPath() != null && !TextUtils.isEmpty(storageVolume.getName())) {
                storageName =
                    "[" + storageVolume.getName() + "]" + storageName.substring(storageVolume.getPath()!!.length)
            }
        }
        return storageName
    }

    /**
     * Returns a drawable resource id: the matching volume's icon, or ic_storage for an empty path
     * or when no volume matches.
     */
    @JvmStatic
    fun getVolumeFlags(path: String?): Int {
        var iconId = R.drawable.ic_storage
        if (!TextUtils.isEmpty(path)) {
            val storageVolume = findVolumeForPath(path!!)
            if (storageVolume != null) {
                iconId = storageVolume.getIconId()
            }
        }
        return iconId
    }

    /**
     * Returns the first volume in getStorages order whose path occurs anywhere in the given path,
     * compared case-insensitively under the default locale; because of that order, primary volumes
     * are checked before removable ones.
     */
    fun findVolumeForPath(path: String): StorageVolumeInfo? {
        var storageVolume: StorageVolumeInfo? = null
        val lcPath = path.lowercase(Locale.getDefault())
        for (volume in getStorages()) {
            if (volume.getPath() != null && lcPath.contains(
                    volume.getPath()!!.lowercase(
                        Locale.getDefault()
                    )
                )
            ) {
                storageVolume = volume
                break
            }
        }
        return storageVolume
    }

    fun getStorages(): List<StorageVolumeInfo> {
        val storageVolumes = ArrayList<StorageVolumeInfo>()
        val context = AppContext.getContext()
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

        var volumes: MutableList<StorageVolume>? = null
        // On Android N and later the public list is used; older releases fall through to the
        // reflective getVolumeList call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use Android APIs to get list of storages.
            volumes = storageManager.storageVolumes
        }

        try {
            if (volumes == null) {
                // Use reflection to get list of storages.
                volumes = ArrayList()
                val getVolumeList = storageManager.javaClass.getMethod("getVolumeList")
                val volumeList = getVolumeList.invoke(storageManager) as Array<StorageVolume>
                Collections.addAll(volumes, *volumeList)
            }
            for (volume in volumes) {
                // The per-volume properties are read by reflection on every release. Any of the
                // three caught reflection exceptions ends the loop, keeping only the volumes added
                // so far.
                val getDescription = volume.javaClass.getMethod("getDescription", Context::class.java)
                val name = getDescription.invoke(volume, context) as String
                val getPrimary = volume.javaClass.getMethod("isPrimary")
                val primary = getPrimary.invoke(volume) as Boolean
                val getExternal = volume.javaClass.getMethod("isRemovable")
                val external = getExternal.invoke(volume) as Boolean
                val getState = volume.javaClass.getMethod("getState")
                val state = getState.invoke(volume) as String

                var path: String? = null
                // From Android R the path comes from getDirectory, which can be null, leaving the
                // path null; earlier releases use the hidden getPath method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val directory = volume.directory
                    path = if (directory != null) directory.path else null
                } else {
                    val getPath = volume.javaClass.getMethod("getPath")
                    path = getPath.invoke(volume) as String
                }

                val storageInfo = StorageInfo(name, path, volume)
                val storageVolume = StorageVolumeInfo(primary, external, state, storageInfo)
                storageVolumes.add(storageVolume)
            }
        } catch (ex: IllegalAccessException) {
            Logger2.error("Can't find available storage volumes", ex)
        } catch (ex: InvocationTargetException) {
            Logger2.error("Can't find available storage volumes", ex)
        } catch (ex: NoSuchMethodException) {
            Logger2.error("Can't find available storage volumes", ex)
        }

        // add USB volumes
        val usbVolumes = getUsbVolumes()
        // A USB volume whose UUID equals one already listed only marks that entry as USB; others
        // are appended, so the same disk is not listed twice.
        for (usbVolume in usbVolumes) {
            var add = true
            for (volume in storageVolumes) {
                if (TextUtils.equals(volume.getUuid(), usbVolume.getUuid())) {
                    volume.setUsb(true)
                    add = false
                    break
                }
            }
            if (add) {
                storageVolumes.add(usbVolume)
            }
        }

        // When nothing was found, the external storage directory is added as a primary,
        // non-removable, mounted internal volume, so callers always get at least one entry.
        if (storageVolumes.isEmpty()) {
            val externalStorage = Environment.getExternalStorageDirectory()
            val name = context.getString(R.string.label_internal_storage)
            val path = externalStorage.path
            val storageInfo =StorageInfo(name, path, "internal")
            storageVolumes.add(StorageVolumeInfo(true, false, Environment.MEDIA_MOUNTED, storageInfo))
        }

        // Primary volumes come first, then non-removable before removable, and ties are ordered by
        // description ignoring case; e.g. two removable volumes named "USB" and "sd" end up as
        // "sd", then "USB".
        storageVolumes.sortWith { volume1: StorageVolumeInfo, volume2: StorageVolumeInfo ->
            var result = 0
            if (volume1.isPrimary() && !volume2.isPrimary()) {
                result = -1
            } else if (!volume1.isPrimary() && volume2.isPrimary()) {
                result = 1
            } else if (volume1.isRemovable() && !volume2.isRemovable()) {
                result = 1
            } else if (!volume1.isRemovable() && volume2.isRemovable()) {
                result = -1
            } else {
                result = volume1.getDescription().compareTo(volume2.getDescription(),true)
            }

            result
         }

        return storageVolumes
    }

    /**
     * Reads the hidden StorageManager.getVolumes list by reflection and keeps entries whose disk
     * reports isUsb. A null list yields an empty result, and any exception is logged and returns
     * the volumes collected before it.
     */
    fun getUsbVolumes(): MutableList<StorageVolumeInfo> {
        val usbVolumes = ArrayList<StorageVolumeInfo>()
        val context = AppContext.getContext()
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            Logger2.debug("------ StorageUtils.getUsbVolumes:")
            val getVolumes = storageManager.javaClass.getMethod("getVolumes")
            val volumes = getVolumes.invoke(storageManager) as MutableList<Any>?
            if (volumes == null){
                return usbVolumes
            }
                for (volumeInfo in volumes) {
                    val disk = volumeInfo.javaClass.getField("disk").get(volumeInfo)
                    Logger2.debug("VolumeInfo: {}", volumeInfo.toString().replace("".toRegex(), " "))
                    Logger2.debug("DiskInfo: {}", disk?.toString()?.replace("".toRegex(), " "))
                    // A volume without a disk object is treated as not USB.
                    val isUsb = disk?.let { it.javaClass.getMethod("isUsb").invoke(it) as Boolean } == true
                    if (isUsb) {
                        // Entries missing a path, UUID or state are skipped; an empty label is
                        // first replaced by the localized USB storage label.
                        var description = volumeInfo.javaClass.getField("fsLabel")[volumeInfo] as String?
                        val path = volumeInfo.javaClass.getField("path")[volumeInfo] as String?
                        val uuid = volumeInfo.javaClass.getField("fsUuid")[volumeInfo] as String?
                        val state = volumeInfo.javaClass.getField("state")[volumeInfo] as Int?
                        if (TextUtils.isEmpty(description)) {
                            description = AppContext.getContext().getString(R.string.label_usb_storage)
                        }
                        if (description != null && path != null && uuid != null && state != null) {
                            // 2 is the mounted state of the hidden VolumeInfo class
                            val mediaState = if (state == 2) Environment.MEDIA_MOUNTED else "-"
                            val storageInfo = StorageInfo(description, path, uuid)
                            // USB volumes are marked non-primary and removable; any state other
                            // than 2 is recorded as "-".
                            val usbVolume = StorageVolumeInfo(false, true, mediaState, storageInfo)
                            usbVolumes.add(usbVolume)
                        }
                    }
                }
            Logger2.debug("------")
        }
        catch (ex: Exception) {
            Logger2.error("Exception in getUsbVolumes: ", ex)
        }
        return usbVolumes
    }

    /**
     * Test if specified SAF path is writeable and match storage path.
     * @param storagePath e.g. "/storage/6055-17F3"
     * @param storageUri e.g. "content://com.android.externalstorage.documents/tree/6055-17F3%3A"
     */
    fun isStorageWriteable(storagePath: String, storageUri: Uri): Boolean {
        Logger2.info("StorageUtils.isStorageWriteable: path={}, uri={}", storagePath, storageUri)
        val storageRootDir = File(storagePath)
        // Returning true here means the write test below is skipped whenever the path cannot be
        // read directly.
        if (!storageRootDir.canRead()) {
            // You can't read the storage file system directly, so assume we can write via SAF
            Logger2.info(
                "Storage path not visible, assume we can access it via SAF: path={}, uri={}",
                storagePath,
                storageUri
            )
            return true
        }

        val context = AppContext.getContext()
        val storageUriDir = StorageDocument.fromTreeUri(context, storageUri)
        if (storageUriDir == null) {
            Logger2.info("Can't find DocumentFile for {}", storageUri)
            return false
        }

        var result = false

        // Create a test file and write test content
        val testFileName = ".#ttxwrite.tst" + System.currentTimeMillis() % 100000
        // The name's suffix is the current time in milliseconds modulo 100000, e.g. a clock value
        // ending in 12345 gives ".#ttxwrite.tst12345", lowering the chance of clashing with an
        // earlier test file.
        var testDocFile = DocumentUtils.createFile(storageUriDir, testFileName)
        if (testDocFile == null) {
            Logger2.info("Can't create test DocumentFile {}", testFileName)
            return false
        } else {
            // The test passes only when content written through the URI appears under the plain
            // path, showing that the tree URI and storagePath refer to the same storage.
            try {
                // write the temporary file via the ContentResolver
                val os = context.contentResolver.openOutputStream(testDocFile.getUri())
                if (os == null) {
                    Logger2.info("Failed to open output stream for test DocumentFile {}", testDocFile.getUri())
                    return false
                }
                val bytes = "testing".toByteArray()
                os.write(bytes)
                os.close()

                // now test if the file is accessible via its direct name
                val testFile = File(storagePath, testFileName)
                if (testFile.exists()) {
                    Logger2.info("Test file created {}", testFile.path)
                    result = true
                } else {
                    Logger2.error("Storage path and URI do not match: path={}, uri={}", storagePath, storageUri)
                }
            } catch (ex: Exception) {
                Logger2.error("Failed to test storage writeability path={}, uri={}", storagePath, storageUri, ex)
            } finally {
                // Runs on every exit from the try, including the early return when no stream could
                // be opened, so the test document is removed whatever the outcome.
                if (testDocFile!!.exists()) testDocFile!!.delete()
            }
        }
        return result
    }

    /**
     * Shows a dialog explaining how to grant access to the named SD card; the chosen tree is
     * delivered to whatever result callback the caller registered on launcher.
     */
    fun showSdCardDialog(activity: Activity, launcher: ActivityResultLauncher<Intent>, storageName: String?) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.sd_card_access_dialog, null)
        val textInfo1 = contentView.findViewById<TextView>(R.id.textInfo1)!!
        textInfo1.text = StringTemplate.from(activity, R.string.message_sd_card_access_info1).put("sd_card_name", storageName).format()

        val textInfo2 = contentView.findViewById<TextView>(R.id.textInfo2)!!
        // Below Android Q both info texts are shown; from Q the second text and divider are hidden
        // and the image is chosen for Android 10 or for later releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            textInfo2.text = StringTemplate.from(activity, R.string.message_sd_card_access_info2).put("sd_card_name", storageName).format()
        } else {
            // hide the second textInfo for Android Q, replace the png image
            // show different image for Android 10 and Android 11+
            textInfo2.visibility = View.GONE
            val divider = contentView.findViewById<ImageView>(R.id.divider)!!
            divider.visibility = View.GONE
            val sdCardImage = contentView.findViewById<ImageView>(R.id.sdCardImage)!!
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                sdCardImage.setImageResource(R.drawable.sd_card_access_android10)
            } else {
                sdCardImage.setImageResource(R.drawable.sd_card_access_android11)
            }
        }

        val linkInfo2 = contentView.findViewById<TextView>(R.id.linkInfo2)!!
        // The link text is built as HTML and given LinkMovementMethod so taps on it open the
        // more-info URL.
        val html = String.format("<a href=\"%s\">%s</a>", AppDialogs.getExtSdMoreInfoUrl(), activity.getString(R.string.label_more_info))
        linkInfo2.text = HtmlCompat.fromHtml(html, 0)
        linkInfo2.setMovementMethod(LinkMovementMethod.getInstance())

        val dialogBuilder = AlertDialogBuilder(activity)
            .setTitle(R.string.label_grant_sd_card_access)
            .setView(contentView)
            .setPositiveButton(R.string.label_grant_sd_card_access, DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                // Devices without a document-tree picker throw ActivityNotFoundException, which is
                // logged and reported to the user instead of crashing.
                try {
                    launcher.launch(intent)
                } catch (ex: ActivityNotFoundException) {
                    Logger2.error("ACTION_OPEN_DOCUMENT_TREE not implemented by this device", ex)
                    Utils.showMessageRes(activity, R.string.message_open_document_tree_not_supported)
                }
            })
            .setNegativeButton(R.string.label_cancel, null)

        dialogBuilder.show()
    }
}
