/*
 * Fetches a remote configuration by posting device, install and license details as JSON, and keeps
 * the parsed reply as the config other code reads. refreshConfig is the entry point: it allows one
 * fetch per 30 minutes, skips when offline, and on its first call seeds the cache from the last
 * saved reply. It then runs fetchConfig inside TaskRunner.run, and each successful reply is saved,
 * cached and announced with a ConfigChangedEvent. fetchConfig also feeds the reply into
 * Fingerprint, the upgrade events object and preferences, while the install ID, client ID and
 * client token share one private preferences file.
 */
package com.cylenex.autosync.app

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cylenex.autosync.sync.SyncEngine
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.util.HttpClient
import com.cylenex.autosync.util.SystemInfo
import com.cylenex.autosync.util.Utils
import app.compat.AppContext
import app.compat.CloudAccount
import app.compat.Decoder
import app.compat.Fingerprint
import app.compat.LocaleHelper
import app.compat.SyncManager
import app.compat.TaskRunner
import com.google.gson.annotations.SerializedName
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Gson fills these fields from the server reply by their short serialized names. The setters are
 * private, so values come only from a parsed reply or its saved copy, and fields missing from the
 * reply keep their defaults of false, 0 or null.
 */
class AppConfig {
    /**
     * Carries no data: subscribers read cachedConfig, and the event is posted on the default
     * EventBus only after the cache reference has been set.
     */
    class ConfigChangedEvent

    @SerializedName("uncl")
    private var hasUnlimitedClients: Boolean = false

    @SerializedName("udav")
    private var hasDavAccess: Boolean = false

    @SerializedName("usmb")
    private var hasSmbAccess: Boolean = false

    @SerializedName("uftp")
    private var hasFtpAccess: Boolean = false

    /**
     * UpdatePrompt compares this against the installed versionName to decide whether a newer
     * release is offered.
     */
    @SerializedName("lv")
    var licenseVersion: String? = null
        private set

    /**
     * fullUser and internalUser reach other code through UpdatePrompt, which treats a missing
     * cached config as false.
     */
    @SerializedName("iu")
    var internalUser: Boolean = false
        private set

    @SerializedName("fu")
    var fullUser: Boolean = false
        private set

    @SerializedName("ms")
    var message: String? = null
        private set

    @SerializedName("mc")
    var maxClients: Boolean = false
        private set

    @SerializedName("ml")
    var multiClient: Boolean = false
        private set

    @SerializedName("sa")
    var syncAfter: Long = 0
        private set

    @SerializedName("su")
    var syncUntil: Long = 0
        private set

    @SerializedName("bc")
    var buildChannel: String? = null
        private set

    @SerializedName("bs")
    var buildSuffix: String? = null
        private set

    /**
     * When present, fetchConfig passes this to Fingerprint.update; null leaves the fingerprints
     * untouched.
     */
    @SerializedName("vp")
    var validProviders: Array<String>? = null
        private set

    /**
     * fetchConfig trims this and stores it as a preference key with value 1 in the PREFS_NAME
     * file.
     */
    @SerializedName("aa")
    var adminAddress: String? = null
        private set

    @SerializedName("ad")
    var adsDisabled: Boolean = false
        private set

    @SerializedName("bi")
    var buildId: Long = 0
        private set

    @SerializedName("ar")
    var autoRetry: Boolean = false
        private set

    /** In-app review prompts allowed (the one flag of the reply that nothing else reads). */
    fun isReviewEnabled() = autoRetry

    /**
     * A value of zero or less makes fetchConfig pass 14 to the upgrade events object instead.
     */
    @SerializedName("td")
    var trialDays: Int = 0
        private set

    @SerializedName("uprc")
    private var upgradeRequired: Boolean = false

    @SerializedName("usub")
    private var subscriptionActive: Boolean = false

    @SerializedName("ta")
    private var trialActive: Boolean = false

    @SerializedName("udri")
    private var driveEnabled: Boolean = false

    @SerializedName("udro")
    private var dropboxEnabled: Boolean = false

    @SerializedName("uodr")
    private var oneDriveEnabled: Boolean = false

    @SerializedName("ubbx")
    private var boxEnabled: Boolean = false

    @SerializedName("umga")
    private var megaEnabled: Boolean = false

    @SerializedName("upcl")
    private var pcloudEnabled: Boolean = false

    @SerializedName("uyad")
    private var yandexEnabled: Boolean = false

    /**
     * Request body of the config call. Gson writes it with the short serialized names and, with
     * default settings, leaves out null fields.
     */
    private class ConfigPayload {
        @SerializedName("a")
        var appKey: String? = null

        @SerializedName("ii")
        var installationId: String? = null

        @SerializedName("ia")
        var installAt: Long = 0

        @SerializedName("ip")
        var installPackage: String? = null

        @SerializedName("si")
        var clientId: String? = null

        @SerializedName("as")
        var appSignature: String? = null

        @SerializedName("ft")
        var clientToken: String? = null

        @SerializedName("fp")
        var fingerprints: List<Fingerprint>? = null

        @SerializedName("rc")
        var requestCount: Int = 0

        @SerializedName("rk")
        var requestRank: Int = 0

        @SerializedName("vc")
        var versionCode: Int = 0

        @SerializedName("vn")
        var versionName: String? = null

        @SerializedName("up")
        var userPreferences: String? = null

        @SerializedName("uc")
        var userCountry: String? = null

        @SerializedName("sq")
        var syncQuota: Long = 0

        @SerializedName("mm")
        var manufacturer: String? = null

        @SerializedName("dc")
        var deviceCodename: String? = null

        @SerializedName("dm")
        var deviceModel: String? = null

        @SerializedName("al")
        var androidLevel: Int = 0

        @SerializedName("ld")
        var language: String? = null

        @SerializedName("lc")
        var country: String? = null

        @SerializedName("la")
        var localeAlt: String? = null

        @SerializedName("pc")
        var platformCode: Int = 0

        @SerializedName("pn")
        var packageName: String? = null

        @SerializedName("pp")
        var packagePrefix: String? = null

        @SerializedName("ps")
        var packageSource: String? = null

        @SerializedName("nt")
        var notes: String? = null

        constructor()
    }

    companion object {
        /**
         * Endpoint that fetchConfig posts to; this and the other strings below are built from byte
         * arrays when the companion is initialised.
         */
        private val CONFIG_URL: String = String(
            byteArrayOf(
                104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 112, 115, 46, 109, 101, 116, 97, 99, 116, 114, 108,
                46, 99, 111, 109, 47, 97, 117, 116, 111, 115, 121, 110, 99, 47, 118, 49, 47, 97, 112, 112, 99, 111, 110,
                102, 105, 103
            )
        )

        /**
         * Name of the private preferences file that holds the install ID, client ID, client token
         * and any adminAddress key; it is separate from the appconf file used for the saved reply.
         */
        private val PREFS_NAME: String = String(
            byteArrayOf(105, 110, 115, 116, 97, 108, 108, 97, 116, 105, 111, 110)
        )

        private val INSTALL_ID_KEY: String = String(
            byteArrayOf(105, 110, 115, 116, 97, 108, 108, 73, 100)
        )

        private val CLIENT_ID_KEY: String = String(
            byteArrayOf(97, 112, 112, 83, 101, 116, 73, 100)
        )

        private val CLIENT_TOKEN_KEY: String = String(
            byteArrayOf(102, 105, 114, 101, 98, 97, 115, 101, 84, 111, 107, 101, 110)
        )

        private val RESERVED_FIRST: String = String(
            byteArrayOf(117, 108, 116, 105, 109, 97, 116, 101)
        )

        private val RESERVED_SECOND: String = String(
            byteArrayOf(112, 114, 111)
        )

        private val RESERVED_THIRD: String = String(
            byteArrayOf(110, 111, 97, 100, 115)
        )

        /**
         * Passed to toMediaType for the request body in fetchConfig.
         */
        private val JSON_MEDIA_TYPE: String = String(
            byteArrayOf(97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 106, 115, 111, 110)
        )

        /**
         * Preference key that fetchConfig looks up in AppContext.prefs(); the stored value is sent
         * as userCountry.
         */
        private val SECRET_KEY: String = String(
            Decoder.decode(
                String(
                    byteArrayOf(
                        107, 98, 106, 101, 107, 114, 115, 55, 107, 118, 104, 101, 121, 116, 50,
                        100, 106, 110, 112, 117, 103, 116, 50, 101, 105, 117
                    )
                )
            )
        )

        /**
         * Time of the last fetch attempt. A value of 0 means none yet in this process, or a reset
         * by the clientToken setter, and lets refreshConfig skip its 30-minute wait.
         */
        private val lastFetchMillis: AtomicLong = AtomicLong(0)
        /**
         * Last parsed reply, kept in memory; it is null until refreshConfig loads the saved copy
         * or a fetch succeeds.
         */
        private val cachedConfigRef: AtomicReference<AppConfig?> = AtomicReference()

        /**
         * The synchronized accessors serialize reads and writes on the companion. apply() updates
         * the in-memory preferences at once and writes to disk later.
         */
        @get:Synchronized
        @set:Synchronized
        var clientId: String?
            get() {
                val prefs: SharedPreferences =
                    AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                return prefs.getString(CLIENT_ID_KEY, null)
            }
            set(clientId) {
                val prefs: SharedPreferences =
                    AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                prefs.edit().putString(CLIENT_ID_KEY, clientId).apply()
            }

        @get:Synchronized
        @set:Synchronized
        var clientToken: String?
            get() {
                val prefs: SharedPreferences =
                    AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                return prefs.getString(CLIENT_TOKEN_KEY, null)
            }
            set(clientToken) {
                val prefs: SharedPreferences =
                    AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                prefs.edit().putString(CLIENT_TOKEN_KEY, clientToken).apply()
                // Clearing the timestamp makes the next refreshConfig fetch at once, so the new
                // token is sent without waiting out the 30-minute window.
                lastFetchMillis.set(0)
            }

        /**
         * Lock-free read of the last config; callers must handle null.
         */
        val cachedConfig: AppConfig?
            get() = cachedConfigRef.get()

        /**
         * Builds the payload, posts it with a blocking execute(), applies the reply's side effects
         * and returns the parsed config. It returns null on a non-success status or on any
         * exception, and refreshConfig calls it only inside TaskRunner.run.
         */
        private fun fetchConfig(): AppConfig? {
            val si: SystemInfo = SystemInfo.getInstance()
            val prefs: SharedPreferences = AppContext.prefs()
            val country: String? = prefs.getString(SECRET_KEY, null)
            val locale: Locale = LocaleHelper.currentLocale()

            val payload: ConfigPayload = ConfigPayload()
            // Reading installId here creates and saves an ID on the first fetch after
            // installation.
            payload.installationId = installId
            payload.installAt = SyncSettings.getInstance().firstInstalledAt
            payload.appKey = AppContext.get().getPackageName()
            payload.installPackage = si.installerPackage
            payload.versionCode = si.versionCode
            payload.versionName = si.versionName
            payload.userPreferences = si.getEdition()
            payload.userCountry = country
            payload.appSignature = si.signatureHash

            // The pro* values of SystemInfo go into platformCode, packageName, packagePrefix and
            // packageSource.
            payload.platformCode = si.proVersionCode
            payload.packageName = si.proVersionName
            payload.packagePrefix = si.proInstallerPackage
            payload.packageSource = si.proSignatureHash

            payload.manufacturer = si.manufacturer
            payload.deviceCodename = Build.MODEL
            payload.deviceModel = si.deviceName
            payload.androidLevel = Build.VERSION.SDK_INT
            payload.language = locale.getLanguage()
            payload.country = locale.getCountry()
            payload.localeAlt = LocaleHelper.localeAlt(AppContext.get())
            payload.clientId = clientId
            payload.clientToken = clientToken
            payload.fingerprints = Fingerprint.getFingerprints()
            // An empty list is replaced by null, so Gson omits the field instead of sending an
            // empty array.
            if (payload.fingerprints!!.isEmpty()) payload.fingerprints = null
            payload.requestCount = SyncEngine.loadBundledResourceSize()
            payload.requestRank = SyncEngine.loadExtraResourceSize()

            val account: CloudAccount? = CloudAccount.current()
            // Integer division turns bytes into whole MiB: 5368709120 / 1048576 = 5120. With no
            // account, or a quota of 0, the field stays 0.
            if (account != null && account.totalQuota > 0) {
                payload.syncQuota = account.totalQuota / (1024 * 1024)
            }

            payload.notes = AppContext.app().buildVariant

            // When usage stats are off, noga is appended to the build variant: beta becomes
            // beta,noga, and a null or blank variant becomes just noga.
            if (!SyncSettings.getInstance().isSendUsageStats) {
                if (payload.notes == null || payload.notes!!.isBlank()) {
                    payload.notes = ""
                } else {
                    payload.notes += ","
                }
                payload.notes += "noga"
            }

            // The same Gson instance serializes the payload and later parses the reply.
            val gson: Gson = GsonBuilder().create()
            val json: String = gson.toJson(payload)

            val body: RequestBody = json.toRequestBody(JSON_MEDIA_TYPE.toMediaType())
            val request: Request = Request.Builder().url(CONFIG_URL).post(body).build()

            var response: Response? = null
            var config: AppConfig? = null
            try {
                response = HttpClient.getClient().newCall(request).execute()
                // The finally block still runs after this return, so the response is closed on
                // every path.
                if (!response.isSuccessful) return null
                val rv: ResponseBody = response.body!!
                // fromJson can return null, for example on an empty body, so every later step
                // checks config for null.
                config = gson.fromJson(rv.charStream(), AppConfig::class.java)

                val se = SyncManager.upgradeEvents()
                if (config?.validProviders != null) {
                    // wasPro is read before Fingerprint.update. If si.isPro is true before the
                    // update and false after it, settings are migrated for this reply.
                    val wasPro: Boolean = si.isPro
                    Fingerprint.update(config.validProviders!!)
                    se.setValidProviders(Fingerprint.getFingerprints())

                    if (!si.isPro && wasPro) {
                        SyncSettings.migrateSettings()
                    }
                }

                if (config != null) {
                    // This runs for every parsed reply, so the upgrade events object always
                    // receives a positive trial length.
                    se.setTrialDays(if (config.trialDays > 0) config.trialDays else 14) // default to 14 days
                }
                // The address is trimmed of leading and trailing characters at or below the space,
                // so a padded x is stored as x. A null or empty address writes nothing.
                if (config != null && !TextUtils.isEmpty(config.adminAddress)) {
                    AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putInt(config.adminAddress!!.trim { it <= ' ' }, 1)
                        .apply()
                }
            } catch (e: Exception) {
                // Network errors and parse errors both end here, and the cached and saved config
                // stay as they were.
                return null
            } finally {
                Utils.closeQuietly(response)
            }
            return config
        }

        /**
         * Returns at once; the network work happens inside TaskRunner.run.
         */
        fun refreshConfig() {
            val now: Long = System.currentTimeMillis()
            // 30 * 60 * 1000 = 1,800,000 ms, so a call made 10 minutes after the last attempt
            // returns without fetching.
            if (now - lastFetchMillis.get() < 30 * 60 * 1000) {
                return
            }

            val context: Context = AppContext.get()
            val cm: ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo: NetworkInfo? = cm.activeNetworkInfo
            if (netInfo == null || !netInfo.isConnected()) {
                // No Internet connection detected, skip refreshing config
                return
            }

            val gson: Gson = GsonBuilder().create()
            // The saved reply lives under lastconf in the appconf file, apart from the PREFS_NAME
            // file.
            val prefs: SharedPreferences = context
                .getSharedPreferences("appconf", Context.MODE_PRIVATE)
            var cached: AppConfig? = cachedConfigRef.get()
            // Only when nothing is cached and no fetch has started is the saved reply loaded and
            // announced, so readers have a config before the network answers. A corrupt saved copy
            // is ignored.
            if (cached == null && lastFetchMillis.get() <= 0) {
                val info: String? = prefs.getString("lastconf", null)
                if (info != null) {
                    try {
                        cached = gson.fromJson(info, AppConfig::class.java)
                        cachedConfigRef.set(cached)
                        EventBus.getDefault().post(ConfigChangedEvent())
                    } catch (e: Exception) {
                    }
                }
            }

            TaskRunner.run {
                // The timestamp is set when the task starts, using the time read before queuing,
                // so a failed fetch also waits out the 30-minute window.
                lastFetchMillis.set(now)
                val config: AppConfig? = fetchConfig()
                // Only a non-null reply replaces the saved JSON and the cache. The save happens
                // before the cache update and the event.
                if (config != null) {
                    val json: String? = gson.toJson(config)
                    prefs.edit().putString("lastconf", json).apply()
                    cachedConfigRef.set(config)
                    EventBus.getDefault().post(ConfigChangedEvent())
                }
            }
        }

        /**
         * Synchronized so that two first-time callers cannot each generate and save a different
         * UUID.
         */
        @get:Synchronized
        val installId: String
            /**
             * Return this app installation ID, or generate one if needed.
             */
            get(): String {
                val prefs: SharedPreferences =
                    AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                var installId: String? = prefs.getString(INSTALL_ID_KEY, null)
                if (installId == null) {
                    installId = UUID.randomUUID().toString()
                    prefs.edit().putString(INSTALL_ID_KEY, installId).apply()
                }
                return installId
            }
    }
}
