/*
 * Defines three named Sentinel constants, exposed to Java as static fields.
 */
package app.compat

@JvmField
val NULL_SENTINEL = Sentinel("NULL")

@JvmField
val UNINITIALIZED_SENTINEL = Sentinel("UNINITIALIZED")

@JvmField
val DONE_SENTINEL = Sentinel("DONE")
