/*
 * A RemoteException subtype whose three constructors forward unchanged, so callers can catch it
 * separately.
 */
package com.cylenex.autosync.sync.remote

open class AuthRemoteException : RemoteException {
    constructor(message: String?) : super(message)
    constructor(message: String?, ex: Throwable?) : super(message, ex)
    constructor(ex: Throwable?) : super(ex)

    companion object {
        private const val serialVersionUID = 1L
    }
}
