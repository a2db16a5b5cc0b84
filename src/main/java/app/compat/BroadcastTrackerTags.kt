package app.compat

import androidx.work.Logger

/**
 * Log tag used by the broadcast receiver constraint tracker.
 */
val TAG = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")
