package com.cylenex.mega

import com.cylenex.autosync.sync.remote.RemoteException

/** The account asks for a two-step code before it logs in. */
class MultiFactorAuthRequiredException(message: String?) : RemoteException(message)
