/*
 * Abstract class with no members; subclasses gain nothing from it.
 */
package app.compat;

public abstract class BaseSpec {}
