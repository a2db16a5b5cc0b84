/*
 * Keeps a process-wide registry of account factories keyed by type name, plus a lazily loaded
 * cache of cloud accounts stored as JSON in preferences under "PREF_REMOTE_ACCOUNTS". Loading uses
 * a runtime type adapter keyed on the "accountType" field, so factories need to be registered
 * before the first getAccounts call. updateAccount and removeAccount edit the shared cache in
 * place and then write the whole list back. The edition and feature checks read SystemInfo or the
 * package manager and touch no registry state.
 */
package app.compat

import android.content.pm.PackageManager
import android.text.TextUtils
import com.cylenex.autosync.R
import com.cylenex.autosync.util.SystemInfo
import com.google.gson.JsonParseException
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory

abstract class AppRegistry {
    companion object {
        /**
         * Stays null until the first getAccounts call; after that it is the one list every caller
         * receives and mutates.
         */
        private var accountsCache: ArrayList<CloudAccount>? = null
        private val accountTypeAdapter = RuntimeTypeAdapterFactory
            .of(CloudAccount::class.java, "accountType")
        /**
         * If the same accountTypeName is registered twice, this map keeps the later factory while
         * the list below holds both.
         */
        private val factoriesByType: MutableMap<String, AppRegistry> = HashMap()
        private val factories: ArrayList<AppRegistry> = ArrayList()

        @Synchronized
        private fun loadAccounts() {
            // Load from preferences
            val json = AppContext.prefs()
                .getString("PREF_REMOTE_ACCOUNTS", null)
            // With no saved value, the cache starts empty and that empty list is written back at
            // once.
            accountsCache = if (json == null) {
                ArrayList<CloudAccount>(0).also {
                    storeAccounts(it)
                }
            } else try {
                val parsed = com.google.gson.GsonBuilder()
                    .registerTypeAdapterFactory(accountTypeAdapter)
                    .excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(json, Array<CloudAccount>::class.java)
                // Gson can return null here, for example when the stored text is the JSON literal
                // null, so that case also resets to an empty stored list.
                if (parsed == null) {
                    ArrayList<CloudAccount>(0).also { storeAccounts(it) }
                } else {
                    // The array is copied into an ArrayList because callers add and remove entries
                    // through getAccounts.
                    ArrayList<CloudAccount>(parsed.size).apply { addAll(parsed) }
                }
            } catch (e: JsonParseException) {
                // A parse failure logs the error and overwrites the stored accounts with an empty
                // list.
                Logger2.error("Cannot load registered accounts", e)
                ArrayList<CloudAccount>(0).also { storeAccounts(it) }
            }
        }

        @Synchronized
        private fun persistAccounts() {
            // The !! relies on the callers having filled the cache through getAccounts first.
            storeAccounts(accountsCache!!)
        }

        @Synchronized
        fun removeAccount(account: CloudAccount) {
            val cache = getAccounts()
            var i = 0
            val count = cache.size
            while (i < count) {
                val existing = cache[i]
                // Matches by identity or equal accountId, and TextUtils.equals treats two null ids
                // as equal; only the first match is removed.
                if (existing === account || TextUtils.equals(existing.accountId, account.accountId)) {
                    cache.removeAt(i)
                    persistAccounts()
                    return
                }
                i++
            }
        }

        fun creatorByType(accountType: String): CloudAccount {
            val factory = factoriesByType[accountType]
            // Throws for an unregistered type and also when the factory returns null.
            val account = factory?.createAccount()
            if (account != null) {
                return account
            }
            throw IllegalArgumentException("Unexpected account type '$accountType'")
        }

        fun registerFactory(appFactory: AppRegistry) {
            val account = appFactory.createAccount()
            // createAccount is called only to learn the concrete class for the adapter, and a null
            // result throws here.
            accountTypeAdapter.registerSubtype(account!!.javaClass, appFactory.accountTypeName)
            factoriesByType[appFactory.accountTypeName] = appFactory
            factories.add(appFactory)
        }

        fun storeAccounts(accounts: List<CloudAccount>) {
            // The copy becomes the new cache, so later edits to the caller's list do not reach it.
            accountsCache = ArrayList(accounts)
            val json = com.google.gson.GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create()
                .toJson(accountsCache)
            AppContext.prefs().edit()
                .putString("PREF_REMOTE_ACCOUNTS", json)
                .apply()
        }

        fun getAccountFactories(): List<AppRegistry> = factories

        /** The stored account of [accountType], or a new one when there is none. */
        fun getAccount(accountType: String): CloudAccount =
            getAccounts().firstOrNull { it.accountType == accountType } ?: creatorByType(accountType)

        fun isWifiFeatureEnabled(): Boolean = AppContext.get().packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

        fun isPaidEdition(): Boolean = SystemInfo.instance.getEdition() == "paid"

        val isProVersion: Boolean get() = SystemInfo.instance.isPro

        fun isMultiAccountEnabled(): Boolean = SystemInfo.instance.isUltimate

        @Synchronized
        fun updateAccount(account: CloudAccount) {
            val cache = getAccounts()
            var i = 0
            val count = cache.size
            while (i < count) {
                val existing = cache[i]
                // A matching entry is replaced at the same index, so list order is kept; otherwise
                // the account is appended below.
                if (existing === account || TextUtils.equals(existing.accountId, account.accountId)) {
                    cache[i] = account
                    persistAccounts()
                    return
                }
                i++
            }
            cache.add(account)
            persistAccounts()
        }

        fun hasMultipleTypes(): Boolean {
            // Counts distinct type names, so re-registering one name does not raise it.
            return factoriesByType.size > 1
        }

        @Synchronized
        fun getAccounts(): MutableList<CloudAccount> {
            if (accountsCache == null) {
                loadAccounts()
            }
            return accountsCache!!
        }
    }

    abstract val accountType: String
    abstract val accountTypeName: String
    abstract val iconResId: Int
    abstract fun createAccount(): CloudAccount?

    fun getName(): String = accountTypeName
    fun getTitleRes(): Int = R.string.label_cloud_storage
}
