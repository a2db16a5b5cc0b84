package com.cylenex.autosync.app

/**
 * When MainActivity asks the store for an in-app update: the config server names a newer version
 * (UpdatePrompt), which it may require at once or offer, and declines back off per version.
 */
object AppUpdateSettings {
    /**
     * Every decision comes from UpdatePrompt. These names only say what each one means to
     * MainActivity.
     */
    fun isUpdateCheckEnabled() = UpdatePrompt.isNewerThanInstalled

    fun isImmediateUpdateRequired() = UpdatePrompt.isFullUserConfig()

    fun isFlexibleUpdateEnabled() = UpdatePrompt.isInternalUserConfig()

    fun shouldPromptAgain() = UpdatePrompt.shouldPrompt()

    fun onUserDeclinedUpdate() = UpdatePrompt.recordPromptDeclined()
}
