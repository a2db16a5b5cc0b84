/*
 * Declares an abstract class with no members, usable only through subclasses.
 */
package app.compat;

public abstract class BaseAdapterHelper2 {
}
