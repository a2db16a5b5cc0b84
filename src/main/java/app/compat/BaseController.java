/*
 * Public interface with no methods, so any class may implement it.
 */
package app.compat;

public interface BaseController {}
