package app.compat

import android.text.TextUtils
import com.google.gson.JsonParseException
import com.cylenex.autosync.sync.remote.RuntimeTypeAdapterFactory

abstract class AppRegistry {
    companion object {
        /**
         * Null until the first getAccounts() call, which loads and caches the stored list.
         */
        private var accountsCache: ArrayList<CloudAccount>? = null
        /**
         * Subtypes are chosen by the "accountType" field, so every factory must be registered
         * before accounts are loaded or stored.
         */
        private val accountTypeAdapter = RuntimeTypeAdapterFactory
            .of(CloudAccount::class.java, "accountType")
        private val factoriesByType: MutableMap<String, AppRegistry> = HashMap()
        private val factories: ArrayList<AppRegistry> = ArrayList()

        @Synchronized
        private fun loadAccounts() {
            // Load from preferences
            val json = AppContext.prefs()
                .getString("PREF_REMOTE_ACCOUNTS", null)
            // With nothing stored, an empty list is written so later loads find a value.
            accountsCache = if (json == null) {
                ArrayList<CloudAccount>(0).also {
                    storeAccounts(it)
                }
            } else try {
                val parsed = com.google.gson.GsonBuilder()
                    .registerTypeAdapterFactory(accountTypeAdapter)
                    .c().create()
                    .fromJson(json, Array<CloudAccount>::class.java)
                // Gson gives null when the JSON holds no array; this is treated like an empty
                // store and persisted.
                if (parsed == null) {
                    ArrayList<CloudAccount>(0).also { storeAccounts(it) }
                } else {
                    ArrayList<CloudAccount>(parsed.size).apply { addAllArray(this, parsed) }
                }
            } catch (e: JsonParseException) {
                Logger2.error("Cannot load registered accounts", e)
                ArrayList<CloudAccount>(0).also { storeAccounts(it) }
            }
        }

        @Synchronized
        private fun persistAccounts() {
            storeAccounts(accountsCache!!)
        }

        @Synchronized
        fun removeAccount(account: CloudAccount) {
            val cache = getAccounts()
            var i = 0
            val count = cache.size
            while (i < count) {
                val existing = cache[i]
                // Matches by identity or equal account id; only the first match is removed. With
                // no match nothing is written.
                if (existing === account || TextUtils.equals(existing.getAccountId(), account.getAccountId())) {
                    cache.removeAt(i)
                    persistAccounts()
                    return
                }
                i++
            }
        }

        fun creatorByType(accountType: String): CloudAccount {
            val factory = factoriesByType[accountType]
            // An unknown type and a factory returning null both end in IllegalArgumentException.
            val account = factory?.createAccount()
            if (account != null) {
                return account
            }
            throw IllegalArgumentException("Unexpected account type '$accountType'")
        }

        fun registerFactory(appFactory: AppRegistry) {
            // createAccount() must return non-null here; its runtime class becomes the subtype for
            // this type name.
            val account = appFactory.createAccount()
            accountTypeAdapter.registerSubtype(account!!.javaClass, appFactory.getAccountTypeName())
            factoriesByType[appFactory.getAccountTypeName()] = appFactory
            factories.add(appFactory)
        }

        fun storeAccounts(accounts: List<CloudAccount>) {
            // Copies the input, so later changes to the caller's list do not reach the cache.
            accountsCache = ArrayList(accounts)
            val json = com.google.gson.GsonBuilder()
                .c().create()
                .toJson(accountsCache)
            // apply() writes the preference in the background; the in-memory cache is already
            // updated.
            AppContext.prefs().edit()
                .putString("PREF_REMOTE_ACCOUNTS", json)
                .apply()
        }

        fun getFactories(): List<AppRegistry> = factories

        @Synchronized
        fun updateAccount(account: CloudAccount) {
            val cache = getAccounts()
            var i = 0
            val count = cache.size
            while (i < count) {
                val existing = cache[i]
                // An existing account is replaced in place, keeping its position; an unknown one
                // is appended.
                if (existing === account || TextUtils.equals(existing.getAccountId(), account.getAccountId())) {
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

    abstract fun getAccountTypeName(): String
    abstract fun getDisplayName(): String
    abstract fun getLabelResId(): Int
    abstract fun createAccount(): CloudAccount?
}
