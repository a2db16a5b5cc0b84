/*
 * Holds one MEGA account's identity, quota figures and session key as persisted fields, and
 * exposes the connection built for it. fetchAccountInfo is the main data path: it reads the raw
 * account through remoteConnection, copies its values into these fields, saves the account and
 * posts a RemoteAccountHolder event. Saving depends on accountId, which is only filled in by
 * fetchAccountInfo. MegaAccountType is the registry entry that creates new instances.
 */
package com.cylenex.mega

import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.cylenex.autosync.R
import com.cylenex.autosync.app.RemoteAccounts
import com.cylenex.autosync.sync.remote.RemoteException
import androidx.appcompat.app.AppCompatActivity
import app.compat.AppRegistry
import app.compat.Authenticator
import app.compat.CloudAccount
import app.compat.MegaAuthenticator
import com.google.gson.annotations.Expose as eo0
import com.google.gson.annotations.SerializedName as u13
import org.greenrobot.eventbus.EventBus

class MegaAccount : CloudAccount() {
    @eo0
    @u13("accountId")
    override var accountId: String? = null

    @eo0
    @u13("userEmail")
    override var userEmail: String? = null

    @eo0
    @u13("userFirstName")
    private var userFirstName: String? = null

    @eo0
    @u13("userLastName")
    private var userLastName: String? = null

    @eo0
    @u13("totalQuota")
    override var totalQuota: Long = 0L

    @eo0
    @u13("usedQuota")
    override var usedQuota: Long = 0L

    /** MEGA session key (sensitive token, do not log). */
    @eo0
    @u13("sessionKey")
    private var sessionKeyField: String? = null

    @eo0
    @u13("accountType")
    override val accountType: String = "MEGA"

    override val accountTypeName: String = "MEGA"

    override val iconResId: Int = R.drawable.ic_mega

    /**
     * The setter saves only once accountId is known, so a key set earlier stays in memory until
     * fetchAccountInfo saves it; clearSessionKey goes through here, while disconnect writes the
     * field directly and does not save.
     */
    var sessionKey: String?
        get() = sessionKeyField
        set(value) {
            sessionKeyField = value
            if (accountId != null) {
                saveAccount()
            }
        }

    /**
     * One connection per account instance, created with this account on first use.
     */
    private val _remoteConnection: MegaConnection by lazy { MegaConnection(this) }

    override fun isBusinessAccount(): Boolean = false

    override val remoteConnection: MegaConnection
        get() = _remoteConnection

    /**
     * An empty first name yields the last name, which may itself be null; e.g. first "Ann" with
     * last null gives "Ann".
     */
    override val userName: String?
        get() = when {
            TextUtils.isEmpty(userFirstName) -> userLastName
            TextUtils.isEmpty(userLastName) -> userFirstName
            else -> "$userFirstName $userLastName"
        }

    override fun isConnected(): Boolean = sessionKey != null

    /**
     * Names, email and accountId are kept, and nothing is saved here.
     */
    override fun disconnect() {
        totalQuota = 0
        usedQuota = 0
        sessionKeyField = null
    }

    override fun createAuthenticator(fragment: Fragment): Authenticator = MegaAuthenticator(fragment, this)

    override fun createAuthenticator(activity: AppCompatActivity): Authenticator = MegaAuthenticator(activity, this)

    /**
     * The session key is left out of the text.
     */
    override fun toString(): String =
        "MegaAccount{accountType='$accountType', accountId='$accountId', userEmail='$userEmail', " +
            "userFirstName='$userFirstName', userLastName='$userLastName', " +
            "totalQuota=$totalQuota, usedQuota=$usedQuota}"

    @Throws(RemoteException::class)
    override fun fetchAccountInfo() {
        // If this throws RemoteException, no field has been changed yet and nothing is saved.
        val info = remoteConnection.getRawAccount()
        // With multi-account on, a raw id "abc" becomes "MEGA:abc"; otherwise the email doubles as
        // the id.
        accountId = if (AppRegistry.isMultiAccountEnabled()) {
            "MEGA:${info.accountId}"
        } else {
            info.email
        }
        userEmail = info.email
        userFirstName = info.firstName
        userLastName = info.lastName
        totalQuota = info.totalQuota
        usedQuota = info.usedQuota
        // Saved before the event is posted, so handlers see the stored values.
        saveAccount()
        EventBus.getDefault().post(RemoteAccounts.RemoteAccountHolder(this))
    }

    override fun isReadOnly(): Boolean = false

    fun hasSession(): Boolean = sessionKey != null

    fun clearSessionKey() {
        sessionKey = null
    }

    /**
     * Names, email and session key stay as they are.
     */
    fun clearAccountInfo() {
        totalQuota = 0
        usedQuota = 0
        if (accountId != null) saveAccount()
    }

    companion object

    class MegaAccountType : AppRegistry() {
        override val accountType = "MEGA"
        override val accountTypeName = "MEGA"
        override val iconResId = R.drawable.ic_mega
        override fun createAccount(): CloudAccount = MegaAccount()
    }
}
