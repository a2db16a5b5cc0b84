/*
 * Abstract class that declares no fields and no methods at all.
 */
package app.compat;

public abstract class BaseRenderer {}
