/*
 * Declares an abstract class with no members, instantiable only through subclasses.
 */
package app.compat;

public abstract class BaseRenderer2 {
}
