/*
 * Declares an abstract class without members, so it only serves subclasses.
 */
package app.compat;

public abstract class BaseFactory3 {
}
