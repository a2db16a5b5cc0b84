/*
 * Keeps the app's sync, notification and passcode settings in shared preferences behind one lazily
 * created instance, and reads or writes a preference key on every property access with nothing
 * held in fields. List values are turned into single strings: JSON arrays for the hour and day
 * lists, comma-separated and optionally quoted names for the Wi-Fi lists, newline-separated
 * exclude patterns, and blank-line-separated path and URI pairs for storage access grants. The
 * passcode is stored as a salted SHA-1 hex string, and checkPasscode also accepts an unsalted hex
 * hash. The companion object holds the one-shot upgrade and migration routines, and the path
 * exclusion checks use GlobMatcher.
 */
package com.cylenex.autosync.sync

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.biometric.BiometricManager
import androidx.core.content.edit
import com.google.gson.GsonBuilder
import app.compat.AppContext
import app.compat.ByteEncoder
import app.compat.GlobMatcher
import app.compat.Logger2
import java.io.File
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * The constructor is private, so the only instance comes from the companion's lazy instance, and
 * every accessor goes through prefs.
 */
@Suppress("unused")
class SyncSettings private constructor() {

    /**
     * This getter is evaluated on each use, so each property read or write asks AppContext for the
     * preferences again.
     */
    private val prefs: SharedPreferences get() = AppContext.sharedPreferences()

    /**
     * Turning protection off also removes the stored passcode hash in a second edit, so
     * isSettingsProtected stays false until a new passcode is set, even if the flag is switched on
     * again.
     */
    fun setProtectSettings(value: Boolean) {
        prefs.edit { putBoolean("PREF_PROTECT_SETTINGS", value) }
        if (!value) {
            prefs.edit { remove("PREF_SETTINGS_PASSCODE") }
        }
    }

    /**
     * Defaults to 10485760 when unset. onUpgradedToPaid writes 0 here, but migrateSettings treats
     * any value of 0 or less, or any value above 10485760, as out of range and writes 10485760
     * back.
     */
    var uploadMaxFileSize: Long
        get() = prefs.getLong("PREF_UPLOAD_MAX_FILE_SIZE", 10485760L)
        set(value) {
            prefs.edit { putLong("PREF_UPLOAD_MAX_FILE_SIZE", value) }
        }

    /**
     * Uses the same default and the same range rule in migrateSettings as uploadMaxFileSize, kept
     * under its own key.
     */
    var uploadMaxFileSize3G: Long
        get() = prefs.getLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", 10485760L)
        set(value) {
            prefs.edit { putLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", value) }
        }

    /**
     * Defaults to 0; migrateSettings does not touch either download limit.
     */
    var downloadMaxFileSize: Long
        get() = prefs.getLong("PREF_DOWNLOAD_MAX_FILE_SIZE", 0L)
        set(value) {
            prefs.edit { putLong("PREF_DOWNLOAD_MAX_FILE_SIZE", value) }
        }

    var downloadMaxFileSize3G: Long
        get() = prefs.getLong("PREF_DOWNLOAD_MAX_FILE_SIZE_3G", 0L)
        set(value) {
            prefs.edit { putLong("PREF_DOWNLOAD_MAX_FILE_SIZE_3G", value) }
        }

    /**
     * The value is stored as a Long and narrowed with toInt; there is no setter here, and the
     * default is 1.
     */
    val errorMaxRetries: Int
        get() = prefs.getLong("PREF_ERROR_MAX_RETRIES", 1L).toInt()

    val errorWaitBeforeRetry: Long
        get() = prefs.getLong("PREF_ERROR_WAIT_BEFORE_RETRY", 300000L)

    /**
     * Defaults to 3600000 when the key has never been written.
     */
    var autosyncInterval: Long
        get() = prefs.getLong("PREF_AUTOSYNC_INTERVAL", 3600000L)
        set(value) {
            prefs.edit { putLong("PREF_AUTOSYNC_INTERVAL", value) }
        }

    /**
     * Stored as a JSON array string and parsed with a new Gson on every read. The default "[]"
     * gives an empty list, and listOf(8, 20) is written as "[8,20]". The getter builds a new list
     * each time, so changing it does not save anything.
     */
    var autosyncHoursOfDay: List<Int>
        get() {
            val json = prefs.getString("PREF_AUTOSYNC_HOURS_OF_DAY", "[]")
            val gson = GsonBuilder().create()
            val array = gson.fromJson(json, Array<Int>::class.java)
            return array.toList()
        }
        set(value) {
            val json = GsonBuilder().create().toJson(value)
            prefs.edit { putString("PREF_AUTOSYNC_HOURS_OF_DAY", json) }
        }

    /**
     * Uses the same JSON storage as autosyncHoursOfDay, under its own key.
     */
    var autosyncDaysOfWeek: List<Int>
        get() {
            val json = prefs.getString("PREF_AUTOSYNC_DAYS_OF_WEEK", "[]")
            val gson = GsonBuilder().create()
            val array = gson.fromJson(json, Array<Int>::class.java)
            return array.toList()
        }
        set(value) {
            val json = GsonBuilder().create().toJson(value)
            prefs.edit { putString("PREF_AUTOSYNC_DAYS_OF_WEEK", json) }
        }

    var isAutomationEnabled: Boolean
        get() = prefs.getBoolean("PREF_AUTOMATION_ENABLED", false)
        set(value) {
            prefs.edit { putBoolean("PREF_AUTOMATION_ENABLED", value) }
        }

    /**
     * Clearing the secret with null also sets automation to disabled in the same edit, so this
     * setter cannot leave automation on without a secret.
     */
    var automationSecret: String?
        get() = prefs.getString("PREF_AUTOMATION_SECRET", null)
        set(value) {
            prefs.edit {
                if (value != null) {
                    putString("PREF_AUTOMATION_SECRET", value)
                } else {
                    remove("PREF_AUTOMATION_SECRET")
                    putBoolean("PREF_AUTOMATION_ENABLED", false)
                }
            }
        }

    /**
     * PREF_ERROR_TRY_AGAIN has three meaningful states: "never" makes both flags false, "always"
     * (the default) makes both true, and any other value allows a retry without isRetryAlways.
     */
    val canRetryOnError: Boolean
        get() = "never" != prefs.getString("PREF_ERROR_TRY_AGAIN", "always")

    val isRetryAlways: Boolean
        get() = "always" == prefs.getString("PREF_ERROR_TRY_AGAIN", "always")

    /**
     * The getter does not simply return the stored flag. It is true only when the warning is
     * switched on and the active network is connected or connecting and is neither Wi-Fi nor
     * Ethernet. With no active network, or when a SecurityException is thrown, it is false. The
     * setter stores only the switch.
     */
    var isManualSyncWarn3G: Boolean
        @Suppress("DEPRECATION")
        get() {
            val warn = prefs.getBoolean("PREF_MANUAL_SYNC_WARN_3G", true)
            if (warn) {
                try {
                    val cm = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = cm.activeNetworkInfo
                    return (activeNetwork != null
                            && activeNetwork.isConnectedOrConnecting
                            && activeNetwork.type != ConnectivityManager.TYPE_WIFI
                            && activeNetwork.type != ConnectivityManager.TYPE_ETHERNET)
                } catch (e: SecurityException) {
                    //app does not have access to ACCESS_NETWORK_STATE permission
                    return false
                }
            }
            return false
        }
        set(value) {
            prefs.edit { putBoolean("PREF_MANUAL_SYNC_WARN_3G", value) }
        }

    /**
     * The getter splits the stored string with parseTokens. The setter wraps any name containing a
     * space or comma in double quotes, or in single quotes if it already has a double quote, and
     * otherwise keeps it bare. For example, ["Home Net", "Cafe"] is stored as "Home Net" in double
     * quotes followed by ", Cafe", and it reads back as the same two names.
     */
    var wifiAllowlist: Array<String>
        get() = parseTokens(prefs.getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "")!!).toTypedArray()
        set(value) {
            val tokens = ArrayList<String>(value.size)
            for (token in value) {
                if (token.contains(" ") || token.contains(",")) {
                    if (!token.contains("\"")) {
                        tokens.add("\"$token\"")
                    } else if (!token.contains("'")) {
                        tokens.add("'$token'")
                    } else {
                        tokens.add(token)
                    }
                } else {
                    tokens.add(token)
                }
            }

            val list = TextUtils.join(", ", tokens)
            prefs.edit { putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", list) }
        }

    /**
     * Uses the same quoting and parsing as wifiAllowlist, under the deny-list key.
     */
    var wifiDenylist: Array<String>
        get() = parseTokens(prefs.getString("PREF_AUTOSYNC_WIFI_DENYLIST", "")!!).toTypedArray()
        set(value) {
            val tokens = ArrayList<String>(value.size)
            for (token in value) {
                if (token.contains(" ") || token.contains(",")) {
                    if (!token.contains("\"")) {
                        tokens.add("\"$token\"")
                    } else if (!token.contains("'")) {
                        tokens.add("'$token'")
                    } else {
                        tokens.add(token)
                    }
                } else {
                    tokens.add(token)
                }
            }

            val list = TextUtils.join(", ", tokens)
            prefs.edit { putString("PREF_AUTOSYNC_WIFI_DENYLIST", list) }
        }

    /**
     * Biometric support is checked again on each read, so a stored true reads as false on a device
     * that cannot authenticate at that moment.
     */
    val isFingerprintUnlockEnabled: Boolean
        get() = isBiometricSupported && prefs.getBoolean("PREF_FINGERPRINT_UNLOCK", false)

    /**
     * Asks for the weak biometric class; any other result code, or any exception (which is
     * logged), gives false.
     */
    val isBiometricSupported: Boolean
        get() = try {
                BiometricManager.from(AppContext.get())
                    .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
            } catch (e: Exception) {
                Logger2.error("SyncSettings.isBiometricSupported: unexpected exception", e)
                false
            }

    val isInstantUploadEnabled: Boolean
        get() = prefs.getBoolean("PREF_AUTOSYNC_INSTANT_UPLOAD_ENABLED", true)

    /**
     * Defaults to true until something writes false.
     */
    var isFirstTime: Boolean
        get() = prefs.getBoolean("PREF_FIRST_TIME", true)
        set(value) = prefs.edit { putBoolean("PREF_FIRST_TIME", value) }

    /**
     * The JVM accessors are renamed to lastUpdatedAtValue so they do not clash with the explicit
     * getLastUpdatedAt and setLastUpdatedAt methods, which have the same JVM signatures. A value
     * of -1 means never written.
     */
    var lastUpdatedAt: Long
        @JvmName("lastUpdatedAtValue") get() = prefs.getLong("PREF_LAST_UPDATED_AT", -1)
        @JvmName("lastUpdatedAtValue") set(value) = prefs.edit { putLong("PREF_LAST_UPDATED_AT", value) }

    /**
     * Java-style accessors that only pass through to the lastUpdatedAt property.
     */
    fun getLastUpdatedAt(): Long = lastUpdatedAt

    fun setLastUpdatedAt(time: Long) {
        lastUpdatedAt = time
    }

    /** First-run setup is pending until the setup screens clear PREF_FIRST_TIME. */
    fun isSetupPending(): Boolean = isFirstTime

    /** When the user last opened the main screen (MainActivity.onResume). */
    fun getLastOpenTime(): Long = prefs.getLong("PREF_LAST_OPEN_TIME", 0L)

    /**
     * Writes the value only; the getter above defaults to 0 when unset.
     */
    fun setLastOpenTime(time: Long) = prefs.edit { putLong("PREF_LAST_OPEN_TIME", time) }

    /**
     * Read-only here and defaults to false.
     */
    val isOnlyProtectAppSettings: Boolean
        get() = prefs.getBoolean("PREF_ONLY_PROTECT_APP_SETTINGS", false)

    // Stores a salted hash of the passcode; null removes it
    fun setSettingsPasscode(passcode: String?) {
        // A fresh random salt is made on each call, so setting the same passcode twice stores two
        // different strings, and both verify through checkPasscode.
        prefs.edit {
            if (passcode != null) {
                putString("PREF_SETTINGS_PASSCODE", makeSaltedHash(passcode))
            } else {
                remove("PREF_SETTINGS_PASSCODE")
            }
        }
    }

    /**
     * Requires both the flag and a stored hash; setProtectSettings(false) and
     * setSettingsPasscode(null) each make this false.
     */
    val isSettingsProtected: Boolean
        get() = prefs.getBoolean("PREF_PROTECT_SETTINGS", false) && prefs.getString("PREF_SETTINGS_PASSCODE", null) != null

    /**
     * Defaults to 30000 when unset.
     */
    val settingsPasscodeTimeout: Long
        get() = prefs.getLong("PREF_SETTINGS_PASSCODE_TIMEOUT", 30000)

    /**
     * Computed from TimeUnit as 7 × 86400000, which is 604800000.
     */
    val weekMillis: Long
        get() = TimeUnit.DAYS.toMillis(7)

    /**
     * On API 26 and newer these three flags are always true whatever is stored; only older
     * versions read the user's switch, which defaults to true.
     */
    val isNotifyAboutSyncErrors: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || prefs.getBoolean("PREF_NOTIFY_ABOUT_SYNC_ERRORS", true)

    val isNotifyAboutChanges: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || prefs.getBoolean("PREF_NOTIFY_ABOUT_CHANGES", true)

    val isNotifyProgress: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || prefs.getBoolean("PREF_NOTIFY_PROGRESS", true)

    /**
     * A missing key, "default", or any unknown string maps to SYSTEM_DEFAULT_THEME.
     */
    val theme: Theme
        get() {
            val theme = prefs.getString("PREF_UI_THEME", "default")
            return when (theme) {
                "light" -> Theme.LIGHT_THEME
                "dark" -> Theme.DARK_THEME
                "black" -> Theme.BLACK_THEME
                else -> Theme.SYSTEM_DEFAULT_THEME
            }
        }

    val isLogfileEnabled: Boolean
        get() = prefs.getBoolean("PREF_LOGFILE_ENABLED", false)

    val isApi26OrNewer: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * Gives 3 when parallel downloads are allowed (the default), otherwise 1; parallelUploads
     * below follows the same rule.
     */
    val parallelDownloads: Int
        get() {
            return if (prefs.getBoolean("PREF_ALLOW_PARALLEL_DOWNLOADS", true)) 3 else 1
        }

    val parallelUploads: Int
        get() {
            return if (prefs.getBoolean("PREF_ALLOW_PARALLEL_UPLOADS", true)) 3 else 1
        }

    val isUploadSkipHidden: Boolean
        get() = prefs.getBoolean("PREF_UPLOAD_SKIP_HIDDEN", false)

    /**
     * The getter splits on newline, trims each line and drops blank lines. The setter writes each
     * pattern followed by a newline, so ["*.tmp", " "] is stored as "*.tmp\n \n" and reads back as
     * ["*.tmp"]. The returned list is new each time, so changes must be assigned back to be saved.
     */
    var excludePatterns: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            val s = prefs.getString("PREF_EXCLUDE_PATTERNS", "")!!
            val data = s.split("\n")
            for (pattern in data) {
                val trimmedPattern = pattern.trim()
                if (trimmedPattern.isNotEmpty()) {
                    list.add(trimmedPattern)
                }
            }
            return list
        }
        set(value) {
            val sb = StringBuilder()
            for (exclude in value) {
                sb.append(exclude).append("\n")
            }
            prefs.edit { putString("PREF_EXCLUDE_PATTERNS", sb.toString()) }
        }

    //for Storage Access Framework
    val sdCardAccessMap: MutableMap<String, String>
        get() {
            // Each entry is a path line and a URI line, and entries are separated by a blank line,
            // as saveSdCardAccess writes them. Splitting "a/\nu\n\n" on "\n\n" gives "a/\nu" and
            // an empty part, and the empty part is skipped because it does not have exactly two
            // lines.
            val map: MutableMap<String, String> = HashMap()
            val s = prefs.getString("PREF_SD_CARD_ACCESS", "")!!
            val entries = s.split("\n\n")
            for (entry in entries) {
                val lines = entry.split("\n")
                if (lines.size != 2) {
                    continue
                }
                val path = lines[0].trim()
                val uri = lines[1].trim()

                // On API 33 and newer, paths ending in /android/data/ or /android/obb/ (in any
                // case) are left out of the map. Because put and remove save the map they read,
                // those entries are dropped from storage at the next write.
                if (Build.VERSION.SDK_INT >= 33) {
                    val lowercasePath = path.lowercase(Locale.ROOT)
                    if (lowercasePath.endsWith("/android/data/") || lowercasePath.endsWith("/android/obb/")) {
                        continue
                    }
                }

                map[path] = uri
            }

            return map
        }

    //for Storage Access Framework
    fun putSdCardAccess(path: String, uri: Uri) {
        // The path gets a trailing slash, so "/storage/X" and "/storage/X/" share one key. The
        // whole map is read, changed and rewritten.
        val ensuredPath = if (!path.endsWith("/")) "$path/" else path
        val map: MutableMap<String, String> = sdCardAccessMap
        map[ensuredPath] = uri.toString()
        saveSdCardAccess(map)
    }

    //for Storage Access Framework
    fun removeSdCardAccess(path: String) {
        // Uses the same trailing-slash rule as putSdCardAccess, so a path given without the slash
        // still finds its key.
        val ensuredPath = if (!path.endsWith("/")) "$path/" else path
        val map: MutableMap<String, String> = sdCardAccessMap
        map.remove(ensuredPath)
        saveSdCardAccess(map)
    }

    //for Storage Access Framework
    fun getSdCardUri(path: String): Uri? {
        // Normalizes the path the same way as put and remove, and returns null when no grant is
        // stored for it.
        val ensuredPath = if (!path.endsWith("/")) "$path/" else path
        val uriString = sdCardAccessMap[ensuredPath]
        return if (uriString != null) Uri.parse(uriString) else null
    }

    //for Storage Access Framework
    private fun saveSdCardAccess(map: Map<String, String>) {
        // Writes each entry as path, newline, URI, newline, then a blank line; this is the exact
        // layout sdCardAccessMap parses.
        val sb = java.lang.StringBuilder()
        for (path in map.keys) {
            val url = map[path]
            sb.append(path).append("\n")
            sb.append(url).append("\n")
            sb.append("\n")
        }
        prefs.edit { putString("PREF_SD_CARD_ACCESS", sb.toString()) }
    }

    var isSyncLogHideFileExclusions: Boolean
        get() = prefs.getBoolean("PREF_SYNC_LOG_HIDE_FILE_EXCLUSIONS", false)
        set(value) = prefs.edit { putBoolean("PREF_SYNC_LOG_HIDE_FILE_EXCLUSIONS", value) }

    /**
     * A stored value starting with "SHA1" is checked as salted through matchesHash. Any other
     * value is compared with the unsalted upper-case SHA-1 hex of the input.
     */
    fun checkPasscode(clearText: String): Boolean {
        val passcode = prefs.getString("PREF_SETTINGS_PASSCODE", "")!!

        return if (passcode.startsWith("SHA1")) {
            matchesHash(clearText, passcode)
        } else {
            passcode == sha1Hex(clearText)
        }
    }

    /**
     * Defaults to true when unset.
     */
    val isSendUsageStats: Boolean
        get() = prefs.getBoolean("PREF_SEND_USAGE_STATS", true)

    /**
     * Read-only here; -1 means no value was written.
     */
    val firstInstalledAt: Long
        get() {
            return prefs.getLong("PREF_FIRST_INSTALLED_AT", -1)
        }

    fun isDefaultExcluded(path: String): Boolean {
        val ignoreCaseFilename = path.lowercase(Locale.getDefault())
        val excludedByDefault = arrayOf(
            "**/android/data/com.dropbox.android/asset_cache",
            "**/android/data/com.dropbox.android/asset_cache/**",
            "**/android/data/com.dropbox.android/cache",
            "**/android/data/com.dropbox.android/cache/**",
            "**/android/data/com.dropbox.android/files",
            "**/android/data/com.dropbox.android/files/**",
            "**/android/data/com.cylenex.*/files/syncitemdb",
            "**/android/data/com.cylenex.*/files/syncitemdb/**",
            "**/android/data/com.cylenex.*/tmp",
            "**/android/data/com.cylenex.*/tmp/**",
            "**/android/data/com.cylenex.*/*.log",
            "**/.ttxfolder",
            "**/.#*",
        )
        for (f in excludedByDefault) {
            if (GlobMatcher.matchPath(f, ignoreCaseFilename, false)) {
                return true
            }
        }
        return false
    }

    /**
     * For each user pattern, the full path is tried first, then each ancestor from
     * File.parentFile. For "photos/tmp/a.jpg", the parents tried are "photos/tmp" and then
     * "photos". Unlike isDefaultExcluded, the path is not lower-cased here.
     */
    fun isExcluded(relativePath: String): Boolean {
        for (pattern in excludePatterns) {
            if (GlobMatcher.matchPath(pattern, relativePath, false)) {
                return true
            }
            // A path is also excluded when one of its parent folders matches
            var parent: File? = File(relativePath).parentFile
            while (parent != null) {
                if (GlobMatcher.matchPath(pattern, parent.path, false)) {
                    return true
                }
                parent = parent.parentFile
            }
        }
        return false
    }

    /**
     * Only the theme getter above produces these values, mapping each from a stored string.
     */
    @Suppress("EnumEntryName")
    enum class Theme {
        LIGHT_THEME, DARK_THEME, BLACK_THEME, SYSTEM_DEFAULT_THEME
    }

    companion object {
        /**
         * Anchored at the start of the text, it matches a double-quoted run, a single-quoted run,
         * or a run of characters other than space and comma. Groups 2 and 3 hold the quoted
         * contents without the quotes.
         */
        private val tokenPattern = run {
            Pattern.compile("^(\"([^\"]+)\"|'([^']+)'|[^ ,]+)")
        }

        /**
         * Matches any leading run of spaces, commas and newlines, so that they can be removed
         * between tokens.
         */
        private val separatorPattern = run {
            Pattern.compile("^[ ,\n]+")
        }

        /**
         * lazy uses its default synchronized mode, so one instance is created. The JvmName keeps
         * the property getter from clashing with getInstance(), and instanceLazy, getInstance()
         * and get() all return that same instance.
         */
        @get:JvmName("instanceValue")
        val instance: SyncSettings by lazy { SyncSettings() }
        val instanceLazy: SyncSettings get() = instance
        /**
         * matchesHash checks the "SHA1" part after splitting on ":", so this prefix and the
         * separator must stay in step with it.
         */
        private const val PREFIX_SHA1 = "SHA1:"

        fun getInstance(): SyncSettings {
            return instance
        }

        fun get(): SyncSettings = instance

        /**
         * These three methods only pass through to SyncConditions.
         */
        fun isAutoSyncEnabled(): Boolean = SyncConditions.isAutoSyncEnabled

        /** Wi-Fi rules need the network name, which needs location access. */
        fun isWifiNameNeeded(): Boolean = SyncConditions.hasSsidRestrictions()

        fun isSyncAllowed(): Boolean = SyncConditions.canSyncAnyFolderPair()

        /**
         * Runs at most once while PREF_UPGRADED_AT holds a positive time. The time is written
         * before the limits are raised to 0, and migrateSettings removes it, so a later call runs
         * again.
         */
        fun onUpgradedToPaid() {
            val prefs: SharedPreferences = getInstance().prefs

            if (prefs.getLong("PREF_UPGRADED_AT", -1) > 0) return
            prefs.edit { putLong("PREF_UPGRADED_AT", System.currentTimeMillis()) }

            Logger2.info("App upgraded, raise upload size limit to 'no limit'")
            getInstance().apply {
                uploadMaxFileSize = 0
                uploadMaxFileSize3G = 0
            }
        }

        /**
         * Turns settings protection off, which also removes the passcode hash, and brings both
         * upload limits into the range 1 to 10485760. For example, 0 becomes 10485760 and 5000 is
         * kept. It then keeps only the first of several folder pairs and clears the upgrade time.
         */
        fun migrateSettings() {
            val syncSettings = getInstance()

            syncSettings.setProtectSettings(false)

            if (syncSettings.uploadMaxFileSize <= 0 || syncSettings.uploadMaxFileSize > 10485760L) {
                syncSettings.uploadMaxFileSize = 10485760L
            }
            if (syncSettings.uploadMaxFileSize3G <= 0 || syncSettings.uploadMaxFileSize3G > 10485760L) {
                syncSettings.uploadMaxFileSize3G = 10485760L
            }

            val folderPairs = FolderPair.getPairsWithValidAccount()
            if (folderPairs.size > 1) {
                // Only the first pair from getPairsWithValidAccount is saved when there are two or
                // more; a single pair or none is left unchanged.
                val pairs = ArrayList<FolderPair>(1)
                pairs.add(folderPairs[0])
                FolderPair.savePairs(pairs)
            }

            syncSettings.prefs.edit { remove("PREF_UPGRADED_AT") }
        }

        // Result format: "SHA1:<salt>:<sha1 of salt + clear text>"
        private fun makeSaltedHash(clearText: String): String {
            // Combine salt and password
            val salt = ByteArray(20) // 160-bit salt
            // SecureRandom fills the 20 bytes, and their encoded text is used both in the stored
            // string and as the hash input, so that matchesHash can rebuild the input from the
            // stored salt.
            val random = SecureRandom()
            random.nextBytes(salt)
            val saltHex = ByteEncoder.encode(salt)
            val inputWithSalt = saltHex + clearText
            val sha1Hash = sha1Hex(inputWithSalt)
            // Gives three colon-separated parts, "SHA1", the salt text and the hash, which is the
            // shape matchesHash requires.
            return PREFIX_SHA1 + saltHex + ":" + sha1Hash
        }

        /**
         * Needs exactly three parts with "SHA1" first. It hashes the stored salt text plus the
         * input and compares the result exactly, including case, with the third part.
         */
        private fun matchesHash(clearText: String, storedHash: String): Boolean {
            val parts = storedHash.split(":")
            if (parts.size != 3) {
                return false
            }
            if (parts[0] != "SHA1") {
                return false
            }

            val inputWithSalt = parts[1] + clearText
            val sha1Hash = sha1Hex(inputWithSalt)
            return sha1Hash == parts[2]
        }

        // Splits a comma/space separated list; quoted tokens may contain separators
        private fun parseTokens(input: String): List<String> {
            // The input is trimmed and leading separators are removed, so each loop pass starts at
            // a token.
            var text = input.trim()
            val tokens: MutableList<String> = ArrayList()

            var matcher = separatorPattern.matcher(text)
            if (matcher.find()) {
                text = matcher.replaceFirst("")
            }

            // Each pass takes one token from the front of the text, then removes it along with the
            // separators after it. The loop ends when the text is empty or no token matches.
            while (text.isNotEmpty()) {
                matcher = tokenPattern.matcher(text)
                if (!matcher.find()) {
                    break
                }

                // A quoted token loses its quotes. For example, with "Home Net" in double quotes
                // followed by ", Cafe", group 2 gives Home Net, and the next pass sees "Cafe". An
                // unclosed quote matches only the bare alternative, so it keeps its quote
                // character.
                var token = matcher.group().trim()
                if (token.startsWith("\"") && token.endsWith("\"")) {
                    token = matcher.group(2)!!
                } else if (token.startsWith("'") && token.endsWith("'")) {
                    token = matcher.group(3)!!
                }

                tokens.add(token)

                // The pattern is anchored, so replaceFirst removes exactly the matched prefix.
                text = matcher.replaceFirst("")
                matcher = separatorPattern.matcher(text)
                if (matcher.find()) {
                    text = matcher.replaceFirst("")
                }
            }

            return tokens
        }

        // Upper-case hex SHA-1 of the text; the text itself if SHA-1 is unavailable
        private fun sha1Hex(text: String): String {
            // "%02X" formats a Byte as unsigned two-digit upper-case hex, so -1 becomes "FF" and
            // 10 becomes "0A". The 20-byte digest therefore gives 40 characters.
            return try {
                val digest = MessageDigest.getInstance("SHA-1")
                val bytes = text.toByteArray(StandardCharsets.UTF_8)
                digest.update(bytes, 0, bytes.size)
                val hash = digest.digest()
                val sb = StringBuilder()
                for (b in hash) {
                    sb.append(String.format("%02X", b))
                }
                sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                text
            }
        }
    }
}
