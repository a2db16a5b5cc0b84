/*
 * Empty abstract class: it declares no fields, constructors or methods.
 */
package app.compat;

public abstract class BaseCallback {}
