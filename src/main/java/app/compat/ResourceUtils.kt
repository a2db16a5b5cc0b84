/*
 * Another Kotlin name for ContextCompat, usable wherever that class is.
 */
package app.compat

typealias ResourceUtils = androidx.core.content.ContextCompat
