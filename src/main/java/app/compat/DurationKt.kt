/*
 * Adds a Duration extension returning its length in whole milliseconds via toMillis.
 */
@file:VersionGuard
package app.compat

import java.time.Duration

@NotInlined
fun Duration.toMillisCompat(): Long = toMillis()
