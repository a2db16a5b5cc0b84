/*
 * Base remote exception. The cause-only constructor builds the message from the cause:
 * UnknownHostException("host") gives "UnknownHostException: host", and a null cause gives a null
 * message.
 */
package com.cylenex.autosync.sync.remote

import java.net.UnknownHostException

open class RemoteException : Exception {
    constructor(message: String?) : super(message)
    constructor(message: String?, ex: Throwable?) : super(message, ex)
    constructor(ex: Throwable?) : super(
        if (ex != null) (if (ex is UnknownHostException) "UnknownHostException: " else "") + ex.message else null, ex
    )

    companion object {
        private const val serialVersionUID = 1L
    }
}
