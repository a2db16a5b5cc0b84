/*
 * Joins ResultSupplier<R> and ResultCallback into one interface without adding members.
 */
package app.compat

interface ResultProvider<R> : ResultSupplier<R>, ResultCallback
