package app.compat

/** Whether a cloud account is connected, so that folder pairs can be added. */
object AccountStatus {
    /**
     * any() on an empty account list is false, so having no accounts means not ready.
     */
    @JvmStatic fun isReady(): Boolean = CloudAccount.getAll().any { it.isConnected() }
}
