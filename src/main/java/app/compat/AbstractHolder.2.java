/*
 * An abstract class with no members, so it adds nothing to subclasses.
 */
package app.compat;

public abstract class AbstractHolder {
}
