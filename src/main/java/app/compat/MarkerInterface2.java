/*
 * Package-private interface with no methods, visible only inside app.compat.
 */
package app.compat;

interface MarkerInterface2 {}
