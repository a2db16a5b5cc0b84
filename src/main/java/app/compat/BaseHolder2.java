/*
 * Declares a member-less abstract class that exists only to be extended.
 */
package app.compat;

public abstract class BaseHolder2 {
}
