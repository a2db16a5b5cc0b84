/*
 * Gathers facts about the device, the installed app and its license into one lazily created
 * singleton, used for reporting and for decisions such as whether to show ads. The constructor
 * reads build fields, the kernel line, package and installer data, signature hashes and memory
 * figures once. Most of these fields are then fixed, but manufacturer and deviceName may be
 * replaced later by the asynchronous device name lookup. License answers are not cached: isPro,
 * isNoAds and isUltimate ask Licensing on each read, so the edition, app name and version label
 * follow license changes.
 */
package com.cylenex.autosync.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.text.TextUtils
import com.cylenex.autosync.R
import com.jaredrummler.android.device.DeviceName as DeviceNameHelper
import app.compat.AppContext
import app.compat.HexUtils
import app.compat.Licensing
import app.compat.Logger2
import app.compat.ProductStore
import app.compat.StringTemplate
import app.compat.SyncManager
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.security.MessageDigest

class SystemInfo private constructor() {

    companion object {
        /**
         * The lazy delegate uses its default synchronized mode, so concurrent first reads still
         * build only one instance.
         */
        @get:JvmName("instanceValue")
        val instance: SystemInfo by lazy { SystemInfo() }

        fun getInstance(): SystemInfo = instance

        /**
         * On a lookup error, the values taken from the build fields stay in place.
         */
        private fun updateDeviceInfo(systemInfo: SystemInfo, info: DeviceNameHelper.DeviceInfo, e: Exception?) {
            if (e != null) {
                return
            }
            systemInfo.manufacturer = info.manufacturer
            systemInfo.deviceName = info.name
        }

        /**
         * Hex SHA-1 of the named package's first signing certificate; null when the package has no
         * signatures, is not installed, or any other exception occurs.
         */
        private fun computeSignatureHash(packageName: String): String? {
            return try {
                val packageManager = AppContext.getContext().packageManager
                @Suppress("DEPRECATION")
                val pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                if (pkgInfo.signatures.isNullOrEmpty()) {
                    return null
                }
                val messageDigestSHA1 = MessageDigest.getInstance("SHA-1")
                messageDigestSHA1.update(pkgInfo.signatures!![0].toByteArray())
                HexUtils.toHex(messageDigestSHA1.digest())
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Returns the trimmed first line of the kernel version file. If the file is unreadable or
         * empty, it falls back to the os.version system property. The reader is closed on every
         * path.
         */
        private fun readKernelVersion(): String? {
            var line: String? = null
            var reader: BufferedReader? = null
            try {
                val file = File("/proc/version")
                if (file.canRead()) {
                    reader = BufferedReader(FileReader(file))
                    line = reader.readLine()
                }
            } catch (e: Exception) {
                Logger2.error("Failed to read kernel information", e)
            } finally {
                Utils.closeQuietly(reader)
            }
            return if (line != null) {
                line.trim()
            } else {
                System.getProperty("os.version")
            }
        }
    }

    val context: Context by lazy { AppContext.getContext() }

    /**
     * Explicit JVM getter names avoid a clash with the matching get functions below, which would
     * otherwise compile to the same JVM signatures.
     */
    @get:JvmName("releaseValue") val release: String
    @get:JvmName("displayValue") val display: String
    @get:JvmName("kernelVersionValue") val kernelVersion: String?
    @get:JvmName("manufacturerValue") var manufacturer: String
        /**
         * Only this class writes it, in init and from the device name lookup, so readers such as
         * DozeHelper may see either the build value or the lookup's value.
         */
        private set
    val model: String
    var deviceName: String
        private set
    @get:JvmName("installerPackageValue") val installerPackage: String?
    @get:JvmName("signatureHashValue") val signatureHash: String?
    val packageName: String
    val versionCode: Int
    @get:JvmName("versionNameValue") val versionName: String?
    var proInstallerPackage: String? = null
        private set
    var proSignatureHash: String? = null
        private set
    /**
     * These pro fields stay null or 0 unless the package check in init matches and the companion
     * package is installed.
     */
    var proVersionCode = 0
        private set
    var proVersionName: String? = null
        private set
    val totalMemory: Long
    val memoryClass: Int
    val largeMemoryClass: Int

    init {
        release = android.os.Build.VERSION.RELEASE
        display = android.os.Build.DISPLAY
        kernelVersion = readKernelVersion()
        manufacturer = android.os.Build.MANUFACTURER
        model = android.os.Build.MODEL

        deviceName = DeviceNameHelper.getDeviceName()
        // The device name lookup may finish later and then replaces the values above
        DeviceNameHelper.with(context).request { info, error -> updateDeviceInfo(this, info, error) }

        val packageManager = context.packageManager
        val packageName = context.packageName

        this.packageName = packageName
        installerPackage = packageManager.getInstallerPackageName(packageName)
        signatureHash = computeSignatureHash(packageName)

        // The defaults of -1 and "unknown" remain when the package manager cannot find this
        // package.
        var versionCode = -1
        var versionName: String? = "unknown"
        try {
            @Suppress("DEPRECATION")
            val pkgInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = pkgInfo.versionCode
            versionName = pkgInfo.versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        this.versionCode = versionCode
        this.versionName = versionName

        // Only under this package name are the installer, signature and version of the companion
        // pro package read; a missing companion leaves each value at its default.
        if (this.packageName == "com.cylenex.dropsync") {
            proInstallerPackage = try {
                packageManager.getInstallerPackageName("com.cylenex.dropsync.pro")
            } catch (ignored: IllegalArgumentException) {
                null
            }
            proSignatureHash = computeSignatureHash("com.cylenex.dropsync.pro")
            try {
                @Suppress("DEPRECATION")
                val pkgInfo = packageManager.getPackageInfo("com.cylenex.dropsync.pro", 0)
                proVersionCode = pkgInfo.versionCode
                proVersionName = pkgInfo.versionName
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }

        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        // totalMem is in bytes, while memoryClass and largeMemoryClass are per-app heap limits in
        // megabytes.
        totalMemory = memInfo.totalMem
        memoryClass = actManager.memoryClass
        largeMemoryClass = actManager.largeMemoryClass
    }

    /**
     * Computed on each read: true when either of two system features is present or the device name
     * matches the regex's fixed suffix or prefix.
     */
    val isChromeOs: Boolean
        get() {
            val packageManager = context.packageManager
            return packageManager.hasSystemFeature("org.chromium.arc") ||
                packageManager.hasSystemFeature("org.chromium.arc.device_management") ||
                (android.os.Build.DEVICE?.matches(".+_cheets|cheets_.+".toRegex()) == true)
        }

    val isNoAds: Boolean get() = Licensing.noAds()
    /**
     * Ultimate also counts as pro, so code that must tell them apart has to test isUltimate first.
     */
    val isPro: Boolean get() = Licensing.isPro() || Licensing.isUltimate()
    val isUltimate: Boolean get() = Licensing.isUltimate()

    fun formatCloudName(accountTypeName: String): String {
        return StringTemplate.fromResource(context, R.string.cloud_name_template)
            .put("cloud_name", accountTypeName)
            .format()
            .toString()
    }

    fun isSpecialDevice(): Boolean {
        // True for one package name, or for a manufacturer spelled exactly in one of the two
        // casings; TextUtils.equals is case-sensitive, so other casings do not match.
        return TextUtils.equals("com.cylenex.autosync", packageName) || TextUtils.equals("Onyx", manufacturer) || TextUtils.equals("ONYX", manufacturer)
    }

    fun shouldShowAds(): Boolean {
        // Devices under one billion bytes of total memory never get ads, whatever the license; for
        // example, a totalMemory of 800,000,000 returns false here.
        if (totalMemory < 1_000_000_000) {
            return false
        }
        val isPaid = isPro || isNoAds
        // A marker file on external storage turns ads on for paid editions too
        return !isPaid || File(Environment.getExternalStorageDirectory(), "cylenex.showads").exists()
    }

    fun hasInterstitialAds(): Boolean {
        // Each ad kind also needs a non-blank unit id resource, so an empty resource turns that
        // kind off.
        return if (!shouldShowAds()) false else context.getString(R.string.admob_interstitial_unit_id).isNotBlank()
    }

    fun hasNativeAds(): Boolean {
        return if (!shouldShowAds()) false else context.getString(R.string.admob_native_id).isNotBlank()
    }

    fun hasRectangleAds(): Boolean {
        return if (!shouldShowAds()) {
            false
        } else {
            // Rectangle ads are used only when no native id is set, so this and hasNativeAds never
            // both return true.
            context.getString(R.string.admob_native_id).isBlank() && context.getString(R.string.admob_rectangle_id).isNotBlank()
        }
    }

    fun isUltimateVersion(): Boolean {
        return isUltimate
    }

    fun hasAccountType(accountType: String): Boolean {
        return SyncManager.hasAccountType(accountType)
    }

    fun getEdition(): String {
        // For this package, the edition depends only on whether the store reports any purchase.
        // Otherwise the license checks run from highest to lowest, because isPro is also true for
        // ultimate.
        return if (TextUtils.equals("com.cylenex.autosync", packageName)) {
            val hasPurchases = ProductStore.getPurchases().isNotEmpty()
            if (hasPurchases) "paid" else "free"
        } else {
            when {
                isUltimate -> "ultimate"
                isPro -> "pro"
                isNoAds -> "noads"
                else -> "free"
            }
        }
    }

    fun getAppName(): String {
        // Ultimate is checked before pro because isPro is true for both.
        val resId = when {
            isUltimate -> R.string.app_name_ultimate
            isPro -> R.string.app_name_pro
            else -> R.string.app_name
        }
        return context.getString(resId)
    }

    // The callers read these facts both as properties and through getters.
    fun getRelease() = release
    fun getDisplay() = display
    fun getKernelVersion() = kernelVersion
    fun getManufacturer() = manufacturer
    fun getInstallerPackage() = installerPackage
    fun getVersionName() = versionName
    fun getSignatureHash() = signatureHash
    /**
     * These properties delegate to the functions, so each read recomputes the value from the
     * current license state.
     */
    val appName: String @JvmName("appNameValue") get() = getAppName()
    val versionLabel: String @JvmName("versionLabelValue") get() = getVersionLabel()

    fun getVersionLabel(): String {
        // For example, versionName 2.1 and code 42 give "2.1 (42)" for this package, or
        // "2.1/42/pro" for a pro license under any other package.
        return if (TextUtils.equals("com.cylenex.autosync", packageName)) {
            "$versionName ($versionCode)"
        } else {
            "$versionName/$versionCode" + when {
                isUltimate -> "/ultimate"
                isPro -> "/pro"
                isNoAds -> "/noads"
                else -> ""
            }
        }
    }
}
