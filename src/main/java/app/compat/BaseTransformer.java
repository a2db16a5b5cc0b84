/*
 * Empty abstract class, so it adds no behavior to subclasses.
 */
package app.compat;

public abstract class BaseTransformer {}
