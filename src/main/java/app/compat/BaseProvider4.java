/*
 * Declares an empty abstract class that subclasses must extend to instantiate.
 */
package app.compat;

public abstract class BaseProvider4 {
}
