/*
 * Abstract class with no members and no static helpers either.
 */
package app.compat;

public abstract class BaseUtils {}
