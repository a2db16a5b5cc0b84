package app.compat

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cylenex.autosync.R
import com.cylenex.autosync.util.Utils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.UUID

/** A connected cloud storage account; the subclasses are stored through [AppRegistry]. */
abstract class CloudAccount {
    abstract var accountId: String?
    abstract var userEmail: String?
    abstract var totalQuota: Long
    abstract var usedQuota: Long
    abstract val accountType: String
    abstract val accountTypeName: String
    abstract val iconResId: Int
    abstract val remoteConnection: RemoteConnection
    abstract val userName: String?

    /** Name the user gave the account; empty until edited. */
    @Expose @SerializedName("accountName")
    var accountName: String = ""

    @Expose @SerializedName("smartChangeDetection")
    var smartChangeDetection: Boolean = false

    /** Wi-Fi names that may start a sync for this account; empty means any. */
    @Expose @SerializedName("wifiAllowlist")
    var wifiAllowlist: Array<String> = arrayOf()

    abstract fun isBusinessAccount(): Boolean
    abstract fun isConnected(): Boolean
    abstract fun disconnect()
    abstract fun fetchAccountInfo()
    abstract fun isReadOnly(): Boolean
    abstract fun createAuthenticator(fragment: Fragment): Authenticator
    abstract fun createAuthenticator(activity: AppCompatActivity): Authenticator

    val id: String? get() = accountId
    val type: String get() = accountType
    val email: String? get() = userEmail
    val cloudName: String get() = accountTypeName
    /**
     * The user's name wins when set, then the e-mail, then the provider's name.
     */
    val displayName: String get() = accountName.ifEmpty { userEmail ?: accountTypeName }
    val name: String get() = displayName
    val provider: String get() = accountTypeName
    val quota: Long get() = totalQuota
    val used: Long get() = usedQuota
    val title: String get() = displayName
    val subtitle: String? get() = userEmail
    /** Address of the account's server, for providers that have one per account. */
    open val serverUrl: String? get() = null
    /**
     * True until an id is assigned; getIdentity does not assign one.
     */
    val isIdentityMissing: Boolean get() = accountId == null
    /**
     * A zero or negative quota counts as unknown and shows no text.
     */
    val quotaText: String? get() = if (totalQuota > 0) Utils.formatSize(totalQuota) else null
    /**
     * Same color for every account.
     */
    val accountColor: Int get() = ContextCompat.getColor(AppContext.get(), R.color.account_color)
    /** The cloud folder the provider confines the app to; none for full-access accounts. */
    open val folderName: String? get() = null

    /**
     * With no accountId this returns a new random UUID on each call and stores nothing;
     * setIdentity keeps one.
     */
    fun getIdentity(): String = accountId ?: generateId()

    fun setIdentity(identity: String) {
        accountId = identity
        // Saved at once so the id survives a restart.
        saveAccount()
    }

    fun isLoggedIn(): Boolean = isConnected()

    val pathHelper: CloudPathHelper.Companion get() = CloudPathHelper

    open fun supportsParallelUploads(): Boolean = true
    open fun supportsParallelDownloads(): Boolean = true
    /** Deleted remote files go to the cloud's rubbish bin unless the provider can delete outright. */
    open fun supportsPermanentDelete(): Boolean = false
    // The same capabilities read as properties (SyncExecution)
    val supportsParallelUploads: Boolean get() = supportsParallelUploads()
    val supportsParallelDownloads: Boolean get() = supportsParallelDownloads()

    /**
     * Writes this account back through AppRegistry.
     */
    fun saveAccount() = AppRegistry.updateAccount(this)

    fun createConnector(activity: AppCompatActivity): CloudConnector = CloudConnector(createAuthenticator(activity))

    companion object {
        // Read from AppRegistry on every call; the counts and lookups below go through it.
        fun getAccounts(): MutableList<CloudAccount> = AppRegistry.getAccounts()
        fun getAll(): List<CloudAccount> = getAccounts()
        fun accounts(): List<CloudAccount> = getAccounts()
        fun count(): Int = getAccounts().size
        fun getAccountCount(): Int = count()
        @get:JvmName("accountCountValue") val accountCount: Int get() = count()
        // A null id never matches, not even an account whose id is also null.
        fun findById(id: String?): CloudAccount? = getAccounts().firstOrNull { id != null && it.accountId == id }
        fun fromId(id: String?): CloudAccount? = findById(id)
        fun first(): CloudAccount? = getAccounts().firstOrNull()
        fun current(): CloudAccount? = first()
        val defaultAccount: CloudAccount? get() = first()
        // Random UUID string, 36 characters with hyphens.
        fun generateId(): String = UUID.randomUUID().toString()
    }
}
