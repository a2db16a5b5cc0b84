@file:RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)

package app.compat

import androidx.annotation.RestrictTo

/**
 * The shared [LogWriter]; null until one is set.
 */
var logger: LogWriter? = null
