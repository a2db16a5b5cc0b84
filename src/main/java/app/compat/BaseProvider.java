/*
 * Empty abstract class declaring nothing beyond its implicit constructor.
 */
package app.compat;

public abstract class BaseProvider {}
