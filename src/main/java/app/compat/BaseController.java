package app.compat;

/**
 * Abstract and memberless; useful only as a type to extend.
 */
public abstract class BaseController {}
