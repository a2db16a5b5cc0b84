/*
 * Exposes access settings and a check of whether access is allowed.
 */
package app.compat

interface AccessPolicy {
  val settings: AccessSettings

  fun isAllowed(): Boolean
}
