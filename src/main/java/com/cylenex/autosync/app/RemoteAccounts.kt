/*
 * Groups event and holder types for remote accounts; only RemoteAccountHolder carries data, a
 * CloudAccount.
 */
package com.cylenex.autosync.app

import app.compat.CloudAccount

class RemoteAccounts {
    class RemoteAccountHolder(val remoteAccount: CloudAccount)

    class AccountAdded

    class AccountRemoved

    class AccountsChanged

    class AccountUpdatedEvent

    class AccountLogoutEvent

    class LastResultClickedEvent
}
