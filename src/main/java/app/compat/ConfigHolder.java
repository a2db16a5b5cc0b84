/*
 * Final class with no members, so it cannot be subclassed.
 */
package app.compat;

public final class ConfigHolder {}
