/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package app.compat;

public abstract class AbstractBase {
}
