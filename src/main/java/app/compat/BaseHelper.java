/*
 * Empty abstract class with no state or behavior of its own.
 */
package app.compat;

public abstract class BaseHelper {}
