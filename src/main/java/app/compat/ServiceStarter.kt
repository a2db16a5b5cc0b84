/*
 * A second Kotlin name for ContextCompat, whose static helpers include starting foreground
 * services.
 */
package app.compat

typealias ServiceStarter = androidx.core.content.ContextCompat
