/*
 * Declares a member-less abstract class, usable only as a superclass.
 */
package app.compat;

public abstract class BaseWrapper2 {
}
