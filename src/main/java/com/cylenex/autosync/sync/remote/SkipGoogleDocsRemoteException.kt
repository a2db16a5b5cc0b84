package com.cylenex.autosync.sync.remote

/** A remote document that has no file content to download (an online-only document); it is skipped. */
class SkipGoogleDocsRemoteException(message: String?) : NonFatalRemoteException(message)
