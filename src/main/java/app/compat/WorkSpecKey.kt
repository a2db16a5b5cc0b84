/*
 * Pairs a name with a work spec id, visible only inside its module and library group.
 */
package app.compat

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@RecordMarker
internal class WorkSpecKey(val name: String, val workSpecId: String)
