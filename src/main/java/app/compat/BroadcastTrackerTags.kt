package app.compat

/**
 * Log tag used by the broadcast receiver constraint tracker.
 */
val TAG = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")
