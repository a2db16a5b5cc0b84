package com.cylenex.autosync.sync.remote

import java.io.IOException

/** The user cancelled the running sync. */
class UserCancelException(message: String? = "Cancelled by user") : IOException(message)
