package com.cylenex.autosync.app

/** Events about the set of connected accounts. */
object AccountEvents {
    /**
     * Carries no data; its type alone is the message.
     */
    class AccountAdded
}
