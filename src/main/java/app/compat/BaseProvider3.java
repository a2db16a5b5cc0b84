/*
 * Member-less abstract class; all behavior lives in subclasses.
 */
package app.compat;

public abstract class BaseProvider3 {
}
