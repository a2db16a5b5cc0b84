package app.compat

/** Account details as the cloud reports them. */
class AccountInfo {
    /**
     * Ids and quotas default to 0, and names to null, until they are assigned.
     */
    var accountId: Long = 0
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var totalQuota: Long = 0
    var usedQuota: Long = 0
}
